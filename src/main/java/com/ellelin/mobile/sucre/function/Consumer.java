/*
 * Callback taking one item of type T, returning no result.
 */
package com.ellelin.mobile.sucre.function;

public interface Consumer<T> {
    void consume(T item);
}
