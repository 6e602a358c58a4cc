package random

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ThreadLocalRandom

@RunWith(RobolectricTestRunner::class)
class ThreadLocalRandomProviderTest {

    @Test
    fun drawsFromTheCallingThreadsGenerator() {
        val random = ThreadLocalRandomProvider()
        repeat(100) { assertTrue(random.nextInt(5, 10) in 5 until 10) }
        assertSame(ThreadLocalRandom.current(), random.getImpl())
    }
}
