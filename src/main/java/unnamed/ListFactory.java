package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the handle tables of the *Protocol bridges: growable lists that take null slots, so a
 * freed handle can be found again with indexOf(null).
 */
public final class ListFactory {
    private ListFactory() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }

    public static <T> List<T> create() {
        return new ArrayList<>();
    }
}
