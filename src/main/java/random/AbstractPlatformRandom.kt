/*
 * Adapts a Java random source to Kotlin's Random. The JVM takes shift counts mod 32, so a zero-bit
 * request would keep the whole Int; the mask turns it into 0.
 */
package random

/**
 * A [kotlin.random.Random] whose bits come from the java.util.Random that [getImpl] returns on
 * each call.
 */
abstract class AbstractPlatformRandom : kotlin.random.Random() {
    abstract fun getImpl(): java.util.Random

    // The upper bitCount bits of a random Int; 0 bits give 0.
    override fun nextBits(bitCount: Int): Int = getImpl().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
