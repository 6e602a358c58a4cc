package imageload;

import android.graphics.Bitmap;

/**
 * Image transformation interface
 */
public interface Transformation {

    /**
     * Key that identifies this transformation.
     */
    String key();

    /**
     * Image transform method
     *
     * @param source Source image
     * @return Processed bitmap
     */
    Bitmap transform(Bitmap source);
}
