/*
 * Marker annotation with no elements for method or constructor parameters; SOURCE retention keeps
 * it out of compiled classes.
 */
package com.ellelin.mobile.bridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)

public @interface Unsubscribe {
}
