/*
 * Static Java entry points that pass straight on to Kotlin's sequence functions; joinToString also
 * fills in default arguments chosen by a bit mask.
 */
package sequences;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

import java.io.IOException;
import java.util.List;

/**
 * The sequence operations that {@link SequencesKt} hands on to; Kotlin's own sequences do the work.
 */
public class Sequences {

    public static Iterable asIterable(Sequence sequence) {
        return kotlin.sequences.SequencesKt.asIterable(sequence);
    }

    public static Sequence drop(Sequence sequence, int count) {
        return kotlin.sequences.SequencesKt.drop(sequence, count);
    }

    /**
     * Bit i of mask set means the i-th argument after the sequence takes Kotlin's default
     * (", ", "", "", -1, "...", no transform); marker is not read. It declares IOException as
     * SequencesKt does, which hides it.
     */
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
        // Example: mask 3 sets separator to ", " and prefix to "", keeping the given postfix,
        // limit, truncated and transform.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        // -1 means no limit, so every element is joined and truncated is never added.
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        return kotlin.sequences.SequencesKt.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform);
    }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        // Lazy: the predicate runs only when the result is iterated, for example by toList.
        return kotlin.sequences.SequencesKt.filter(sequence, predicate);
    }

    public static List toList(Sequence sequence) {
        return kotlin.sequences.SequencesKt.toList(sequence);
    }
}
