/*
 * Callback applied to a single item; it returns no result.
 */
package com.ellelin.mobile.sucre.itertools;

public interface Processor<T> {
    void apply(T item);
}
