package unnamed;

import java.util.List;

/**
 * Makes the handle tables of some *Protocol bridges, as ListFactory does.
 */
public final class Lists {
    private Lists() {
    }

    public static <T> List<T> newList() {
        return ListFactory.newList();
    }

    public static <T> List<T> emptyList() {
        return ListFactory.newList();
    }
}
