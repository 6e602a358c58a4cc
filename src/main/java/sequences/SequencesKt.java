/*
 * Exposes Kotlin sequence operations as plain static methods. Two build a Sequence, from an
 * iterator or from a supplier function. The rest pass their arguments to the inherited Sequences
 * helpers and return the result unchanged.
 */
package sequences;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Static sequence helpers that delegate to {@link Sequences} and the sequence factories.
 */
public final class SequencesKt extends Sequences {

    /**
     * Kotlin's asSequence over an iterator gives a sequence that can be iterated only once. A
     * second iteration throws, because the iterator is already consumed.
     */
    public static Sequence sequenceFromIterator(Iterator iterator) {

        return kotlin.sequences.SequencesKt.asSequence(iterator);
    }

    /**
     * generateSequence calls nextFunction for each element and stops at the first null it returns.
     * This sequence also allows only one iteration.
     */
    public static Sequence sequenceFrom(Function0 nextFunction) {

        return kotlin.sequences.SequencesKt.generateSequence(nextFunction);
    }

    public static Iterable asIterable(Sequence sequence) {

        return Sequences.asIterable(sequence);
    }
    public static Sequence drop(Sequence sequence, int count) {

        return Sequences.drop(sequence, count);
    }
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker)  throws IOException {

        return Sequences.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
    public static Sequence filter(Sequence sequence, Function1 predicate) {

        return Sequences.filter(sequence, predicate);
    }
    public static List toList(Sequence sequence) {

        return Sequences.toList(sequence);
    }
}
