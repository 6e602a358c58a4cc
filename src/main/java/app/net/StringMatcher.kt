/*
 * Provides a case-insensitive substring test that returns false on null input. contains slides
 * across each offset of the text and asks regionMatches to compare there. regionMatches hands two
 * Strings to String.regionMatches and compares any other pair char by char.
 */
package app.net

object StringMatcher {
    /** Case-insensitive check whether [text] contains [substring]. */
    fun contains(text: CharSequence?, substring: CharSequence?): Boolean {
        if (text == null || substring == null) return false
        val subCount = substring.length
        val lastPossibleCharIndex = text.length - subCount

        // A substring longer than the text fits at no offset. An empty substring matches at offset
        // 0 right away.
        if (lastPossibleCharIndex < 0) return false

        var i = 0

        while (!regionMatches(text, true, i, substring, 0, subCount)) {
            // Stops once the last offset has failed. For example, text length 5 and substring
            // length 2 try offsets 0 through 3.
            if (i == lastPossibleCharIndex) {
                return false
            }
            i++
        }

        return true
    }

    fun regionMatches(
        cs: CharSequence,
        ignoreCase: Boolean,
        thisOffset: Int,
        substring: CharSequence,
        otherOffset: Int,
        length: Int
    ): Boolean {
        if (cs is String && substring is String) {
            return cs.regionMatches(thisOffset, substring, otherOffset, length, ignoreCase)
        }

        var thisIndex = thisOffset
        var otherIndex = otherOffset
        var remaining = length

        while (remaining > 0) {
            val thisChar = cs[thisIndex++]
            val otherChar = substring[otherIndex++]

            if (thisChar != otherChar) {
                if (!ignoreCase) return false
                // Two chars count as equal if their uppercase or their lowercase forms match.
                if (thisChar.uppercaseChar() != otherChar.uppercaseChar() &&
                    thisChar.lowercaseChar() != otherChar.lowercaseChar()
                ) {
                    return false
                }
            }
            remaining--
        }

        return true
    }
}
