/*
 * Calls SequencesKt's helpers as static functions, including the joinToString form that takes a
 * bit mask of defaulted arguments.
 */
package sequences

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SequencesKtTest {

    @Test
    fun sequencesAreMadeFilteredDroppedAndJoined() {
        val fromIterator = SequencesKt.sequenceFromIterator(listOf(1, 2, 3, 4, 5).iterator())
        // Dropping one item from 1..5 leaves 2..5, and keeping the even ones gives 2 and 4.
        val even = SequencesKt.filter(SequencesKt.drop(fromIterator, 1)) { (it as Int) % 2 == 0 }
        assertEquals(listOf(2, 4), SequencesKt.toList(even))

        var n = 0
        // The generator ends at its first null, after yielding 1, 2 and 3.
        val generated = SequencesKt.sequenceFrom { if (n < 3) ++n else null }
        assertEquals(listOf(1, 2, 3), SequencesKt.asIterable(generated).toList())

        val letters = listOf("a", "b", "c").asSequence()
        // Mask 0b111111: every argument takes Kotlin's default.
        assertEquals("a, b, c", SequencesKt.joinToString(letters, null, null, null, 0, null, null, 63, null))
        // Mask 0b010001: the separator and the truncation mark are defaults, the rest given.
        assertEquals("[A, B, ...]", SequencesKt.joinToString(letters, "-", "[", "]", 2, "?", { (it as String).uppercase() }, 17, null))
    }
}
