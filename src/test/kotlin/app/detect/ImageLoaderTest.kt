/*
 * Checks that ImageLoader.loadBitmap turns images by their EXIF orientation, using blank 80x40
 * JPEGs written with ImageIO and compared by loaded width and height.
 */
package app.detect

import android.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    /** Loads an 80x40 JPEG with that EXIF orientation (none when null) and gives its size. */
    private fun loadedSize(orientation: Int?): String {
        val file = File.createTempFile("photo", ".jpg")
        ImageIO.write(BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // saveAttributes rewrites the file, so the tag is on disk before loading.
        if (orientation != null) ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation") }.saveAttributes()
        return ImageLoader.loadBitmap(file.path).let { "${it.width}x${it.height}" }
    }

    @Test
    fun loadBitmapTurnsTheImageByItsExifRotation() {
        // A quarter turn either way swaps the sides; a half turn keeps 80x40.
        assertEquals("40x80", loadedSize(ExifInterface.ORIENTATION_ROTATE_90))
        assertEquals("40x80", loadedSize(ExifInterface.ORIENTATION_ROTATE_270))
        assertEquals("80x40", loadedSize(ExifInterface.ORIENTATION_ROTATE_180))
    }

    @Test
    fun noTagOrAMirroringTagLeavesTheImageAsDecoded() {
        assertEquals("80x40", loadedSize(null))
        // Transpose would swap the sides too, yet the image stays 80x40.
        assertEquals("80x40", loadedSize(ExifInterface.ORIENTATION_TRANSPOSE))
    }
}
