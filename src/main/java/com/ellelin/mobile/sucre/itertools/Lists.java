/*
 * Static helpers over java.util.List that select, filter, count, find, map, delete and take the
 * max or min by a derived key, using the package's Predicate and Function callbacks. Most of them
 * walk the list by index with get(i), reading the size once before the loop; deleteIf and count
 * use iterators instead.
 */
package com.ellelin.mobile.sucre.itertools;

import com.ellelin.mobile.sucre.Function;
import com.ellelin.mobile.sucre.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Lists {
    /**
     * Each element is handed to the predicate cast to T, and matches are copied into a new
     * ArrayList in their original order.
     */
    public static <T,V> List<V> select(final List<? extends V> v, Predicate<T> predicate) {
        int size = v.size();
        List<V> out = new ArrayList<V>(size);
        for(int i = 0; i < size; ++i) {
            V v0 = v.get(i);
            if(predicate.matching((T)v0)) {
               out.add(v0);
            }
        }
        return out;
    }

    public static boolean isEmpty(List a) {
        return a == null || a.isEmpty();
    }

    public static<T> boolean any(List<? extends T> items, Predicate<T> predicate) {
        int size = items.size();

        boolean matched = false;
        // Stops at the first match, unlike all, which calls the predicate on every element.
        for(int i = 0; i < size && !matched; ++i) {
            matched = predicate.matching(items.get(i));
        }

        return matched;
    }

    public static<T> boolean all(List<? extends T> items, Predicate<T> predicate) {
        boolean matched = true;
        int size = items.size();
        for(int i = 0; i < size; ++i) {
            matched &= predicate.matching(items.get(i));
        }
        // An empty list gives false.
        return size != 0 && matched;
    }

    /**
     * Returns null for an empty list and the only element for a one-element list, and throws a
     * plain Exception when there are two or more.
     */
    public static<T> T exactOneOrNull(List<T> d) throws Exception {
         if(d.size() > 1)
             throw new Exception();
        return d.size() == 0 ? null : d.get(0);
    }

    public static<T> List<T> cast(List<?> src, List<T> dst) {
        int size = src.size();
        for(int i = 0; i < size; ++i) {
            dst.add((T)src.get(i));
        }
        return dst;
    }

    public static int max(int ...d) {
        // With no arguments the result stays Integer.MIN_VALUE.
        int out = Integer.MIN_VALUE;
        for(int d0 : d) {
            out = out < d0 ? d0 : out;
        }
        return out;
    }

    public static<F,T> List<T> map(List<F> src, Function<F,T> function) {
        int size = src.size();
        List<T> out = new ArrayList<T>(size);
        for(int i = 0; i < size; ++i) {
            out.add(function.apply(src.get(i)));
        }
        return out;
    }

    public static<F,T> void map(List<F> src, List<T> dst, Function<F,T> function) {
        final int size = src.size();

        // dst is cleared first, so its old contents are replaced rather than appended to.
        if(!dst.isEmpty()) {
            dst.clear();
        }

        for(int i = 0; i < size; ++i) {
            dst.add(function.apply(src.get(i)));
        }
    }

    /**
     * Applies function to each element and returns the element with the greatest key; the strict
     * comparison keeps the earliest of equal keys, so keys 3, 5, 5 return the second element. An
     * empty list gives null.
     */
    public static<F,T extends Comparable<T>> F max(List<F> src, Function<F,T> function) {
        if(src.isEmpty()) {
            return null;
        }
        T max = function.apply(src.get(0));
        F maxObject = src.get(0);
        final int size = src.size();
        for(int i = 0; i < size; ++i) {
            T f = function.apply(src.get(i));
            if(max.compareTo(f) < 0) {
                max = f;
                maxObject = src.get(i);
            }
        }
        return maxObject;
    }

    /**
     * Works like max with the comparison reversed: the earliest element with the smallest key
     * wins, and an empty list gives null.
     */
    public static<F,T extends Comparable<T>> F min(List<F> src, Function<F,T> function) {
        if(src.isEmpty()) {
            return null;
        }

        T min0 = function.apply(src.get(0));
        F minObject = src.get(0);
        final int size = src.size();
        for(int i = 0; i < size; ++i) {
            T f = function.apply(src.get(i));
            if(min0.compareTo(f) > 0) {
                min0 = f;
                minObject = src.get(i);
            }
        }
        return minObject;
    }

    public static<T> T findOne(List<T> items, Predicate<T> predicate) {
        int size = items.size();

        for(int i = 0; i < size; ++i) {
            T t = items.get(i);
            if(predicate.matching(t)) {
                return t;
            }
        }

        return null;
    }

    public static<T> List<T> filter(List<T> out, List<? extends T> items, Predicate<T> predicate) {
        int size = items.size();
        for(int i = 0; i < size; ++i) {
            T t = items.get(i);
            if(predicate.matching(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Removes through the iterator so the list can shrink during the walk without the
     * ConcurrentModificationException that removing through the list itself would cause.
     */
    public static<T> void deleteIf(List<T> items, Predicate<T> predicate) {

        for(Iterator<T> it = items.iterator(); it.hasNext(); ) {
            T el = it.next();
            if(predicate.matching(el)) {
                it.remove();
            }
        }
    }

    public static<T> List<T> filter(List<? extends T> items, Predicate<T> predicate) {
        // Starts with capacity for half the input; the ArrayList grows if more elements match.
        List<T> out = new ArrayList<>(items.size()/2);
        return filter(out, items, predicate);
    }

    public static<T> List<T> list(Collection<T> c) {
        // Copies the collection into a new LinkedList in the collection's iteration order.
        LinkedList<T> l = new LinkedList<T>(c);
        return l;
    }

    public static <T> void foreach(List<T> items, Processor<T> processor) {
        int size = items.size();

        for(int i = 0; i < size; ++i) {
            processor.apply(items.get(i));
        }
    }

    /**
     * Writes one line per element as space, '>', index, space, text and newline; for a and b with
     * an identity transform the result is the lines " >0 a" and " >1 b", each ending in a newline.
     */
    public static<T> String toString(List<? extends T> items, Function<T,String> transform) {
        StringBuilder b = new StringBuilder();
        int size = items.size();
        for(int i = 0; i < size; ++i) {
            b.append(' ');
            b.append('>');
            b.append(i);
            b.append(' ');
            b.append(transform.apply(items.get(i)));
            b.append('\n');
        }
        return b.toString();
    }

    public static<T> int count(List<? extends T> items, Predicate<T> predicate) {
        int count = 0;
        for(T t : items) {
            if(predicate.matching(t)) {
                ++count;
            }
        }
        return count;
    }
}
