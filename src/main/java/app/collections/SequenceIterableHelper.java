/*
 * Public entry point that forwards to the package-private SequenceIterables.
 */
package app.collections;

public final
class SequenceIterableHelper extends SequenceIterables {
    public static <T> Iterable<T> asIterable(ItemSequence<? extends T> seq) {
        return SequenceIterables.asIterable(seq);
    }
}
