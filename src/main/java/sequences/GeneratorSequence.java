package sequences;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.Sequence;

/** A sequence of the values that a function returns, call after call, up to its first null. */
final class GeneratorSequence {

    private GeneratorSequence() {
    }

    static Sequence generate(Function0 nextFunction) {
        return kotlin.sequences.SequencesKt.generateSequence(nextFunction);
    }
}
