/*
 * Subclasses supply nextInt and hasNext; next is final and only boxes nextInt's result.
 */
package app.lists;

import java.util.Iterator;

public abstract class PrimitiveIntIterator implements Iterator<Integer> {
    public abstract int nextInt();

    @Override
    public final Integer next() {
        return nextInt();
    }
}
