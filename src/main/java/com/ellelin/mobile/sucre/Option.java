package com.ellelin.mobile.sucre;

/**
 * Base class of optional value. On construction the given value is matched once:
 * {@link #matchSome(Object)} is called for a non-null value, {@link #matchNothing()}
 * otherwise.
 */
public abstract class Option<T> {

    /**
     * Basic Some-match operation
     *
     * @param object of getting non-nullable result
     */
    protected abstract void matchSome(T object);

    /**
     * Default Nothing-match operation, that does nothing
     * You can override this call to customize behaviour of the null match
     */
    protected void matchNothing() {}

    /*
     * stores the value and matches it
     */
    public Option(T o) {
        this.object = o;
        match();
    }

    /*
     * do underlying matching operations
     */
    private void match() {
        if (some(object)) {
            matchSome(object);
        } else {
            matchNothing();
        }
    }

    /*
     * matched value
     */
    private final T object;

    public static <T> T getOrElse(T o, T ifNull) {
        return some(o) ? o : ifNull;
    }

    public static <T> T getOrElse(T o, Exception e) {
        if (none(o)) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static boolean none(Object object) {
        return object == null;
    }

    public static boolean some(Object object) {
        return object != null;
    }
}
