/*
 * Contract for a subject that registers observers and pushes values to them.
 */
package com.ellelin.mobile.sucre;

public interface Observable<T> {
    void addObserver(Observer<T> observer);

    void removeObserver(Observer<T> observer);

    void notifyObservers(T value);
}
