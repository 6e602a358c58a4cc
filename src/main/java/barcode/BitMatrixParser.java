/*
 * Each readBytes call looks up the zxing parser again, creates a new instance over the held matrix
 * and returns the codewords that instance reads.
 */
package barcode;

import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reads the 144 codewords of a 30 x 33 symbol. zxing's MaxiCode parser knows where each bit sits;
 * it is package-private there, so it is reached by reflection.
 */
final class BitMatrixParser {
    private final BitMatrix bitMatrix;

    BitMatrixParser(final BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix;
    }

    byte[] readBytes() {
        try {
            final Class<?> parser = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
            final Constructor<?> create = parser.getDeclaredConstructor(BitMatrix.class);
            final Method read = parser.getDeclaredMethod("readCodewords");
            // setAccessible opens the package-private members. A missing class, constructor or
            // method, or an exception thrown inside them, ends as an IllegalStateException
            // wrapping the cause.
            create.setAccessible(true);
            read.setAccessible(true);
            return (byte[]) read.invoke(create.newInstance(bitMatrix));
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
