/*
 * Decodes an image file into a Bitmap and turns it upright by its EXIF orientation tag. loadBitmap
 * decodes first, then bakeOrientation reads the tag from the same path and passes the pixels to
 * rotate for a 90, 180 or 270 degree turn.
 */
package app.detect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import java.io.IOException

class ImageLoader {

    companion object Decoder {
        /**
         * Only the three rotation values change the bitmap; undefined, normal and mirrored
         * orientations, and any IOException while reading EXIF, return the decoded bitmap
         * unchanged.
         */
        private fun bakeOrientation(bitmap: Bitmap, path: String): Bitmap {
            var ret = bitmap

            // exif read, rotate if needed
            try {
                val exif = ExifInterface(path)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                Log.d("bakeOrientation", "orientation: $orientation")
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> ret = rotate(ret, 90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> ret = rotate(ret, 180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> ret = rotate(ret, 270f)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return ret
        }

        private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            // Returns a new filtered bitmap; for 90 or 270 degrees width and height swap, so
            // 4000x3000 becomes 3000x4000.
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }

        fun loadBitmap(imagePath: String): Bitmap {
            // first, decode normally
            val bitmap = BitmapFactory.decodeFile(imagePath)

            // bake orientation of the bitmap according to its EXIF metadata
            return bakeOrientation(
                bitmap,
                imagePath
            )  // exif orientation processing (rotate picture to right position)
        }
    }
}
