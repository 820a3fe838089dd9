/*
 * Source-only annotation for type declarations, carrying one required choice between the two kinds
 * in its nested enum.
 */
package com.ellelin.mobile.bridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Handler {

    enum Type {

        callback,

        listener
    }

    /**
     * No default is declared, so every use must name a type.
     */
    public Type type();
}
