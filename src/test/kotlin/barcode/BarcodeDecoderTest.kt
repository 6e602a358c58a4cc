/*
 * Checks the MaxiCode decoder against symbols built in the test, so no image files are needed.
 * `codewords` fills the 144 codewords for a given mode and text and adds Reed-Solomon check
 * codewords: the primary block is encoded on its own, and the secondary block is encoded as two
 * interleaved halves. `symbol` places each codeword bit into a 30 x 33 `BitMatrix` using zxing's
 * own module layout. The tests then corrupt chosen codewords to check that errors are corrected
 * within the check capacity and rejected beyond it.
 */
package barcode

import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BarcodeDecoderTest {
    /** Codewords of a symbol in the given mode carrying text (capitals and spaces), check codewords added. */
    private fun codewords(mode: Int, text: String): IntArray {
        // Standard error correction (mode 4) holds 10 primary plus 84 secondary data codewords,
        // giving 94. Enhanced mode 5 has only 68 secondary codewords, giving 78. Unused slots hold
        // the pad value.
        val data = IntArray(if (mode == 5) 78 else 94) { 33 } // 33: pad
        data[0] = mode
        // Capitals map to 1–26 and space to 32, so "HI" becomes 8, 9 after the mode codeword.
        text.forEachIndexed { i, c -> data[1 + i] = if (c == ' ') 32 else c - 'A' + 1 }
        val encoder = ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64)
        val all = IntArray(144)
        // The primary block is the first 20 codewords: 10 data codewords followed by 10 check
        // codewords.
        val primary = data.copyOf(20).also { encoder.encode(it, 10) }
        primary.copyInto(all)
        val secondary = data.size - 10
        // For mode 4 this gives 84 secondary data and 40 check codewords. For mode 5 it gives 68
        // and 56.
        val check = 144 - 20 - secondary
        for (half in 0..1) {
            // Each half takes every second secondary codeword, even positions for half 0 and odd
            // positions for half 1, and gets half of the check codewords from its own encoding.
            val part = IntArray((secondary + check) / 2) { if (it < secondary / 2) data[10 + 2 * it + half] else 0 }
            encoder.encode(part, check / 2)
            part.forEachIndexed { k, v ->
                val (block, i) = if (k < secondary / 2) 20 to k else 20 + secondary to k - secondary / 2
                all[block + 2 * i + half] = v
            }
        }
        return all
    }

    /** Lays the codewords out as zxing's MaxiCode reader reads them. */
    private fun symbol(codewords: IntArray): BitMatrix {
        // zxing's layout table gives, for each module, the index of the codeword bit it shows; an
        // entry below zero means the module carries no codeword bit.
        val layout = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR")
            .apply { isAccessible = true }.get(null) as Array<IntArray>
        return BitMatrix(30, 33).apply {
            for (y in 0 until 33) for (x in 0 until 30) {
                val bit = layout[y][x]
                // `bit / 6` picks the codeword and `5 - bit % 6` picks its bit, most significant
                // first.
                if (bit >= 0 && codewords[bit / 6] and (1 shl (5 - bit % 6)) != 0) set(x, y)
            }
        }
    }

    @Test
    fun decodesModes4And5CorrectingDamagedCodewords() {
        // This damages one primary codeword and three secondary ones. Positions 30 and 120 fall in
        // half 0 and position 31 in half 1, all well within what each block can correct.
        val standard = codewords(4, "HELLO MAXICODE").apply { this[3] = this[3] xor 0x15; this[30] = 0; this[31] = 63; this[120] = 1 }
        assertEquals("HELLO MAXICODE", BarcodeDecoder().decode(symbol(standard), null).text)
        assertEquals("FULL ECC", BarcodeDecoder().decode(symbol(codewords(5, "FULL ECC")), null).text)
    }

    @Test
    fun rejectsOtherModesAndTooManyErrors() {
        assertThrows(FormatException::class.java) { BarcodeDecoder().decode(symbol(codewords(6, "X")), null) }
        // Six corrupted primary codewords exceed the five that its 10 check codewords can correct.
        val damaged = codewords(4, "HELLO").apply { for (i in 0 until 6) this[i] = this[i] xor 0x2A }
        assertThrows(ChecksumException::class.java) { BarcodeDecoder().decode(symbol(damaged), null) }
    }
}
