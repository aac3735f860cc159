/*
 * Copies any Iterable into a new ArrayList and sorts the copy, leaving the source untouched.
 */
package app.lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * A new list of the items in comparator order; equal items keep their order.
     */
    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        List<T> sorted = new ArrayList<T>();
        for (T item : items) sorted.add(item);
        // Example: [3, 1, 2] with natural order gives [1, 2, 3].
        sorted.sort(comparator);
        return sorted;
    }
}
