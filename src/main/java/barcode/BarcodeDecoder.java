/*
 * Decodes a ZXing BitMatrix symbol in three stages. BitMatrixParser reads the codeword bytes,
 * Reed–Solomon over the MaxiCode 64-element field corrects them in place, and CodewordDecoder
 * decodes the kept data codewords. The first 20 bytes are corrected as one block. The mode in
 * their first byte then sets the size of the rest, which is corrected as two interleaved halves.
 */
package barcode;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class BarcodeDecoder {
    private final ReedSolomonDecoder reedSolomon;

    public BarcodeDecoder() {
        this.reedSolomon = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    /**
     * Error-corrects the codewords starting at {@code start} in place. Mode 0 uses every position,
     * modes 1 and 2 use only the even or odd positions respectively.
     */
    private void correctInterleaved(final byte[] codewordBytes, final int start, final int dataCodewords, final int ecCodewords, final int mode) throws ChecksumException {
        final int codewords = dataCodewords + ecCodewords;
        // Example: start 20 with 84 data and 40 error-correction codewords in mode 1 gives 124
        // positions and divisor 2. The array then holds 62 bytes, taken from positions 20, 22, …
        // up to 142.
        final int divisor = (mode != 0) ? 2 : 1;
        final int[] codewordsInts = new int[codewords / divisor];
        for (int i = 0; i < codewords; ++i) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewordsInts[i / divisor] = (codewordBytes[i + start] & 0xFF);
            }
        }
        try {
            // Each half uses half the error-correction count, here 20. A ReedSolomonException
            // becomes a ChecksumException.
            this.reedSolomon.decode(codewordsInts, ecCodewords / divisor);
        }
        catch (final ReedSolomonException e) {
            throw ChecksumException.getChecksumInstance();
        }
        // Only data positions are written back; the error-correction bytes stay as they were read.
        for (int j = 0; j < dataCodewords; ++j) {
            if (mode == 0 || j % 2 == mode - 1) {
                codewordBytes[j + start] = (byte)codewordsInts[j / divisor];
            }
        }
    }

    public DecoderResult decode(final BitMatrix bits, final Map<DecodeHintType, ?> map) throws FormatException, ChecksumException {
        final byte[] bytes = new BitMatrixParser(bits).readBytes();
        this.correctInterleaved(bytes, 0, 10, 10, 0);
        // The mode is the low four bits of the corrected first byte. Any value other than 2 to 5
        // ends in a FormatException.
        final int mode = bytes[0] & 0xF;
        byte[] datawords;
        if (mode == 2 || mode == 3 || mode == 4) {
            this.correctInterleaved(bytes, 20, 84, 40, 1);
            this.correctInterleaved(bytes, 20, 84, 40, 2);
            datawords = new byte[94];
        }
        else {
            if (mode != 5) {
                throw FormatException.getFormatInstance();
            }
            this.correctInterleaved(bytes, 20, 68, 56, 1);
            this.correctInterleaved(bytes, 20, 68, 56, 2);
            datawords = new byte[78];
        }
        System.arraycopy(bytes, 0, datawords, 0, 10);
        // Bytes 10 to 19 hold the first block's error correction and are skipped. That leaves 10 +
        // 84 = 94 or 10 + 68 = 78 data bytes.
        System.arraycopy(bytes, 20, datawords, 10, datawords.length - 10);
        return CodewordDecoder.decodeCodewords(datawords, mode);
    }
}
