/*
 * Wraps an ItemSequence as an Iterable without copying it. Each iterator() call asks the sequence
 * for its own iterator, so iteration stays lazy and follows the sequence.
 */
package app.collections;

import java.util.Iterator;

import app.markers.CollectionMarker;
import app.runtime.RuntimeChecks;

class SequenceIterables extends SequenceOperations {
    /**
     * 将序列seq转为Iterable
     */
    public static <T> Iterable<T> asIterable( ItemSequence<? extends T> seq){
        // Fails fast on a null sequence instead of failing later inside iterator().
        RuntimeChecks.checkParameterNotNull(seq, "<this>");
        final class SequenceIterable implements Iterable<T>, CollectionMarker {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) seq.iterator();
            }
        }
        return new SequenceIterable();
    }
}
