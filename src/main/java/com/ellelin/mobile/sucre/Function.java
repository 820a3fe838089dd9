/*
 * Single-method interface mapping a value of type F to a T.
 */
package com.ellelin.mobile.sucre;

public interface Function<F, T> {
    T apply(F from);
}
