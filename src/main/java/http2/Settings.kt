package http2

/**
 * Http/2 Settings Frame
 */
class Settings() {
    /**
     * Indexed by setting id; a slot counts only when its bit in assignedFlags is set, so an unset
     * slot reads 0 through get().
     */
    private val values = IntArray(COUNT)
    /**
     * Bit i is set once values[i] is assigned; COUNT of 10 fits within the Int's bits.
     */
    private var assignedFlags = 0

    /**
     * copy the set values of other Settings instance into this one
     */
    fun merge(other: Settings) {
        // Only ids set in other are copied; ids unset there keep this instance's current values.
        for (i in 0 until COUNT) {
            if (other.isSet(i)) {
                set(i, other.get(i))
            }
        }
    }

    /**
     * set value by setting parameters
     */
    operator fun set(i: Int, value: Int): Settings {
        // Ids outside 0 until COUNT are ignored without error, and this is still returned for
        // chaining.
        if (i in values.indices) {
            assignedFlags = assignedFlags or (1 shl i)
            values[i] = value
        }
        return this
    }

    /**
     * get value from setting parameters
     */
    operator fun get(i: Int): Int {
        // No set check here: an unset id returns 0, and an id outside the array throws.
        return values[i]
    }

    /**
     * get [headerTableSize], default specify for "-1"
     */
    fun headerTableSize(): Int {
        // Unset yields -1, not 0, so callers can tell "absent" from an explicit zero.
        return if (assignedFlags and (1 shl SETTINGS_HEADER_TABLE_SIZE) != 0) {
            values[SETTINGS_HEADER_TABLE_SIZE]
        } else {
            -1
        }
    }

    /**
     * get [initialWindowSize], default specify for "DEFAULT_INITIAL_WINDOW_SIZE"
     */
    fun initialWindowSize(): Int {
        return if (assignedFlags and (1 shl SETTINGS_INITIAL_WINDOW_SIZE) != 0) {
            values[SETTINGS_INITIAL_WINDOW_SIZE]
        } else {
            DEFAULT_INITIAL_WINDOW_SIZE
        }
    }

    /**
     * get [maxConcurrentStreams], default specify for "MAX_VALUE"
     */
    fun maxConcurrentStreams(): Int {
        return if (assignedFlags and (1 shl SETTINGS_MAX_CONCURRENT_STREAMS) != 0) {
            values[SETTINGS_MAX_CONCURRENT_STREAMS]
        } else {
            Int.MAX_VALUE
        }
    }

    /**
     * get [maxFrameSize], [def] when it is not set
     */
    fun maxFrameSize(def: Int): Int {
        return if (assignedFlags and (1 shl SETTINGS_MAX_FRAME_SIZE) != 0) {
            values[SETTINGS_MAX_FRAME_SIZE]
        } else {
            def
        }
    }

    /**
     * check value set state at setting parameters
     */
    fun isSet(i: Int) = assignedFlags and (1 shl i) != 0

    /**
     * count of set parameters
     */
    fun size(): Int {
        // For example, ids 1 and 7 set gives flags 0b10000010, so size is 2.
        return assignedFlags.countOneBits()
    }

    companion object {
        const val COUNT = 10
        const val SETTINGS_HEADER_TABLE_SIZE = 1
        const val SETTINGS_MAX_CONCURRENT_STREAMS = 4
        const val SETTINGS_MAX_FRAME_SIZE = 5
        const val SETTINGS_INITIAL_WINDOW_SIZE = 7
        const val DEFAULT_INITIAL_WINDOW_SIZE = 65535
    }
}
