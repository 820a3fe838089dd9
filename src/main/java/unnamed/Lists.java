package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the handle tables of some *Protocol bridges: growable lists that take null slots.
 */
public final class Lists {
    private Lists() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> emptyList() {
        return new ArrayList<>();
    }
}
