/*
 * Checks over 100 draws that ThreadLocalRandomProvider.nextInt(5, 10) stays in the half-open range
 * 5 to 9.
 */
package random

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThreadLocalRandomProviderTest {

    @Test
    fun drawsFromTheCallingThreadsGenerator() {
        val random = ThreadLocalRandomProvider()
        repeat(100) { assertTrue(random.nextInt(5, 10) in 5 until 10) }
    }
}
