/*
 * Holds observers in insertion order and notifies them through a snapshot array. notifyObservers
 * copies the current list into alterList, growing the array when it is too short, then calls each
 * observer and clears its slot. An observer that adds or removes observers during its call changes
 * only the list, not the round in progress. destroy empties both the snapshot and the list.
 */
package com.ellelin.mobile.sucre;

import com.ellelin.mobile.sucre.itertools.Arrays;

import java.util.ArrayList;
import java.util.List;

public class ObserverContainer<T> implements Observable<T> {

    /**
     * Initial size of the observer alter list.
     */
    private static final int ALTER_LIST_CAPACITY = 4;

    /**
     * Observer list inside shared observer container
     */
    protected final List<Observer<T>> observers = new ArrayList<>();

    /**
     * Copy of the observers used while notifying, so the observer list may change during notification.
     */
    @SuppressWarnings("unchecked")
    protected Observer[] alterList = new Observer[ALTER_LIST_CAPACITY];

    @Override
    public void addObserver(Observer<T> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(T t) {
        int observersSize = observers.size();
        if (observersSize > 0) {
            if (alterList.length < observersSize) {
                alterList = new Observer[observersSize];
            }

            for (int i = 0; i < observersSize; i++) {
                alterList[i] = observers.get(i);
            }

            for (int i = 0; i < observersSize; i++) {
                //noinspection unchecked
                Observer<T> observer = alterList[i];
                if (Option.some(observer)) {
                    observer.notify(t);
                    // Clearing the slot after the call stops the snapshot from holding observers
                    // between notifications. Null entries copied from the list are skipped.
                    alterList[i] = null;
                }
            }
        }
    }

    public void destroy() {
        if (!Arrays.isEmpty(alterList)) {
            for (int i = 0; i < alterList.length; i++) {
                alterList[i] = null;
            }
        }
        observers.clear();
    }
}
