/*
 * Builds lazy int ranges as Iterables backed by PrimitiveIntIterator.
 */
package app.ranges;

import app.lists.PrimitiveIntIterator;

import java.util.NoSuchElementException;

public final class Ranges {
    private Ranges() {
    }

    /**
     * The ints from (inclusive) to to (exclusive); empty when to <= from.
     */
    public static Iterable<Integer> until(int from, int to) {
        // Each iterator() call returns a new iterator starting at from, so the same range can be
        // looped over again.
        return () -> new PrimitiveIntIterator() {
            private int next = from;

            @Override
            public boolean hasNext() {
                // next never passes to, so until(0, Integer.MAX_VALUE) ends without overflow;
                // until(2, 5) yields 2, 3 and 4.
                return next < to;
            }

            @Override
            public int nextInt() {
                if (next >= to) throw new NoSuchElementException();
                return next++;
            }
        };
    }
}
