package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the handle tables of the *Protocol bridges: growable synchronized lists that take null
 * slots, so a freed handle can be found again with indexOf(null). link holds the list's lock while
 * it picks and fills a slot.
 */
public final class ListFactory {
    private ListFactory() {
    }

    public static <T> List<T> newList() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    public static <T> List<T> emptyList() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    public static <T> List<T> create() {
        return Collections.synchronizedList(new ArrayList<>());
    }
}
