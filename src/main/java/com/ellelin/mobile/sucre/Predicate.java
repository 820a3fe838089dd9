/*
 * A single-argument test, plus static factories that combine predicates. Each combinator captures
 * the selectors array and evaluates its entries in order. It stops at the first entry that decides
 * the result, so later selectors may never run.
 */
package com.ellelin.mobile.sucre;

public abstract class Predicate<T> {

    public abstract boolean matching(T object);

    /**
     * True as soon as one selector matches; with no selectors the result is false.
     */
    public static <T> Predicate<T> OR(final Predicate<? super T>... selectors) {
        final int length = selectors.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                for (int i = 0; i < length; i++) {
                    if (selectors[i].matching(object)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Negated OR: false at the first match, and true when none match, including when no selectors
     * are given.
     */
    public static <T> Predicate<T> NOR(final Predicate<? super T>... selectors) {
        final int length = selectors.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                for (int i = 0; i < length; i++) {
                    if (selectors[i].matching(object)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * True only when every selector matches, so an empty list gives true. The first failing
     * selector ends the loop.
     */
    public static <T> Predicate<T> AND(final Predicate<? super T>... selectors) {
        final int length = selectors.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                for (int i = 0; i < length; i++) {
                    if (!selectors[i].matching(object)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Negated AND: true at the first selector that fails, and false when all match or when none
     * are given.
     */
    public static <T> Predicate<T> NAND(final Predicate<? super T>... selectors) {
        final int length = selectors.length;
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                for (int i = 0; i < length; i++) {
                    if (!selectors[i].matching(object)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static <T> Predicate<T> NOT(final Predicate<? super T> selector) {
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                return !selector.matching(object);
            }
        };
    }

    /**
     * The predicate never uses the class argument; it only fixes T at the call site, as in
     * FALSE(String.class).
     */
    public static <T> Predicate<T> FALSE(Class<T> simpleClass) {
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                return false;
            }
        };
    }

    /**
     * Always-true counterpart of FALSE; here too the class argument only fixes T.
     */
    public static <T> Predicate<T> TRUE(Class<T> simpleClass) {
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                return true;
            }
        };
    }

    public static <T> Predicate<T> IS_A(final Class<T> simpleClass) {
        return new Predicate<T>() {
            @Override
            public boolean matching(T object) {
                // isInstance returns false for null, so a null object never matches.
                return simpleClass.isInstance(object);
            }
        };
    }
}
