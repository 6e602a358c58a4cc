/*
 * Tests ObjectDetector.detect with dynamic proxies answering for InterpreterApi and Tensor. A
 * DetectorAndRecognizer built on that interpreter is placed in its private static instances map
 * under the model path, so detect uses it for that path.
 */
package app.detect

import app.model.DetectorAndRecognizer
import app.result.BoundingBox
import app.result.DetectionResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.tensorflow.lite.InterpreterApi
import org.tensorflow.lite.Tensor
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO

/** TensorFlow Lite's runtime is Android-only: a fake interpreter gives the model's output here. */
@RunWith(RobolectricTestRunner::class)
class ObjectDetectorTest {
    /**
     * Every call on the proxy goes to answer with the method name and its arguments, or an empty
     * array when there are none.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args ?: emptyArray()) } as T

    /** Puts a model under modelPath whose output is these rows (x, y, w, h, class scores) of boxes. */
    private fun model(modelPath: String, vararg rows: FloatArray) {
        // Each of the six rows is one value across all boxes, so the shape is [1, rows, boxes],
        // here [1, 6, 3].
        val tensor = fake<Tensor> { _, _ -> intArrayOf(1, rows.size, rows[0].size) }
        val interpreter = fake<InterpreterApi> { name, args ->
            if (name == "getOutputTensor") tensor
            else (args[1] as ByteBuffer).order(ByteOrder.nativeOrder()).asFloatBuffer().put(rows.flatMap { it.toList() }.toFloatArray())
        }
        val instance = DetectorAndRecognizer::class.java.getDeclaredConstructor(DetectorAndRecognizer.Model::class.java)
            .apply { isAccessible = true }.newInstance(DetectorAndRecognizer.Model(interpreter))
        @Suppress("UNCHECKED_CAST")
        (DetectorAndRecognizer::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<String, Any>)[modelPath] = instance
    }

    @Test
    fun detectGivesEachClassItsBoxesInImagePixelsAfterSuppression() {
        val image = File.createTempFile("photo", ".jpg")
        ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", image)
        // Three boxes in a 20-pixel model space (the padded 200x200 image is 10 times that); the
        // second overlaps the first with a lower score and the third is class 1.
        model("model.tflite",
            floatArrayOf(5f, 5.2f, 15f), floatArrayOf(5f, 5f, 10f), floatArrayOf(4f, 4f, 2f), floatArrayOf(2f, 2f, 6f),
            floatArrayOf(0.9f, 0.8f, 0.2f), floatArrayOf(0.1f, 0.1f, 0.7f))

        // Box one, centre (5, 5) size 4x2, spans 3..7 by 4..6 and scales to (30, 40, 70, 60). Box
        // three, centre (15, 10) size 2x6, scales to (140, 70, 160, 130). Sorting by classId fixes
        // the order.
        val results = ObjectDetector.detect("model.tflite", image.path, null, null, null, 20).sortedBy { it.classId }

        assertEquals(listOf(
            DetectionResult(0, listOf(BoundingBox(30, 40, 70, 60))),
            DetectionResult(1, listOf(BoundingBox(140, 70, 160, 130)))
        ), results)
    }
}
