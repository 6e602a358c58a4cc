package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A sequence over an iterator's remaining elements; it can be iterated once. */
final class IteratorSequence {

    private IteratorSequence() {
    }

    static Sequence create(Iterator iterator) {
        return kotlin.sequences.SequencesKt.asSequence(iterator);
    }
}
