/*
 * Static helpers over object arrays: predicate tests, running a consumer on each element, an
 * in-place random shuffle, a null-or-empty check and a varargs array builder.
 */
package com.ellelin.mobile.sucre.itertools;

import com.ellelin.mobile.sucre.Predicate;
import com.ellelin.mobile.sucre.function.Consumer;

import java.util.Random;

public class Arrays {
    /**
     * Calls the predicate on every element without stopping at the first match, and returns true
     * if any call matched; an empty array gives false.
     */
    public static<T> boolean any(T[] items, Predicate<T> predicate) {
        boolean matched = false;
        for(T t : items)
            matched |= predicate.matching(t);
        return matched;
    }

    public static<T> boolean all(T[] items, Predicate<T> predicate) {
        boolean matched = true;
        for(T t : items)
            matched &= predicate.matching(t);
        // An empty array gives false, not true.
        return items.length != 0 && matched;
    }

    public static<T> T findOne(T[] items, Predicate<T> predicate) {
        for (T t : items) {
            if (predicate.matching(t)) {
                return t;
            }
        }
        return null;
    }

    public static<T> void map(T[] items, Consumer<T> consumer) {
        for (T t : items) {
            consumer.consume(t);
        }
    }

    /**
     * Fisher-Yates shuffle from the last index down, using a fresh Random on each call; the loop
     * stops at i > 0 because the last remaining slot has nothing to swap with.
     */
    public static <T> void shuffle(T[] array) {
        Random rng = new Random();
        for (int i = array.length - 1; i > 0; i--)
        {
            int index = rng.nextInt(i + 1);
            if(index != i) {
                T a = array[i];
                array[i] = array[index];
                array[index] = a;
            }
        }
    }

    public static <T> boolean isEmpty(T[] items) {
        return  items == null || items.length == 0;
    }

    public static <T> T[] array(T ...t) {
        return t;
    }
}
