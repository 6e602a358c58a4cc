/*
 * Hands back the calling thread's own ThreadLocalRandom as the Random implementation.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : AbstractPlatformRandom() {
    override fun getImpl(): Random {
        return ThreadLocalRandom.current()
    }
}
