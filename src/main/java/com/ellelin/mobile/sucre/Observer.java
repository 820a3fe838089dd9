/*
 * Callback that an Observable hands a value of type T.
 */
package com.ellelin.mobile.sucre;

public interface Observer<T> {
    void notify(T value);
}
