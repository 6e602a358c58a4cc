package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import uh.a_2

class ThreadLocalRandomProvider : a_2() {
    override fun c(): Random {
        // Returns the calling thread's own generator; don't share it across threads.
        return ThreadLocalRandom.current()
    }
}
