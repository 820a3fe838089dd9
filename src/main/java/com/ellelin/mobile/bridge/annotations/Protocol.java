/*
 * Marker annotation with no elements for type declarations; SOURCE retention drops it at compile
 * time, so reflection cannot see it.
 */
package com.ellelin.mobile.bridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)

public @interface Protocol {
}
