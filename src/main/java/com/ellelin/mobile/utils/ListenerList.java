package com.ellelin.mobile.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners in the order added, each at most once. Iterating works on a snapshot, so a listener
 * may add or remove listeners while being notified.
 */
public class ListenerList<T> implements Iterable<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
