/*
 * A static helper that looks up zxing's package-private decode(byte[], int) on each call and
 * invokes it as a static method with the codewords and the mode.
 */
package barcode;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns the corrected data codewords of a mode 2 to 5 symbol into text. zxing's MaxiCode bit
 * stream parser does the work; it is package-private there, so it is reached by reflection.
 */
final class CodewordDecoder {
    private CodewordDecoder() {
    }

    static DecoderResult decodeCodewords(final byte[] bytes, final int mode) throws FormatException {
        try {
            final Method decode = Class.forName("com.google.zxing.maxicode.decoder.DecodedBitStreamParser")
                    .getDeclaredMethod("decode", byte[].class, int.class);
            decode.setAccessible(true);
            return (DecoderResult) decode.invoke(null, bytes, mode);
        } catch (final InvocationTargetException e) {
            // A FormatException thrown inside zxing is unwrapped and rethrown unchanged, so
            // callers see a bad symbol as a FormatException. Any other failure becomes an
            // IllegalStateException.
            if (e.getCause() instanceof FormatException) {
                throw (FormatException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
