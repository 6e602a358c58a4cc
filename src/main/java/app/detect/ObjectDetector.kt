/*
 * Runs a TensorFlow Lite detector on one image file and groups the kept boxes by class. detect
 * loads and uprights the image, pads it to a square, resizes and scales it to floats, and feeds it
 * to the model. Each output column becomes a box with its best class score. nonMaxSuppression,
 * ordered by ScoreComparator and using iou, then keeps the strongest non-overlapping boxes, which
 * are scaled back and bucketed per class id.
 */
package app.detect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import app.model.DetectorAndRecognizer
import app.result.BoundingBox
import app.result.DetectionResult
import org.tensorflow.lite.support.common.ops.NormalizeOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer
import kotlin.math.max
import kotlin.math.min

object ObjectDetector {
    // orders indices by descending score
    class ScoreComparator(private val scores: List<Float>) : Comparator<Number> {
        /**
         * Swaps the operands so higher scores sort first; the Numbers are indices into scores.
         */
        override fun compare(o1: Number, o2: Number): Int {
            return (scores[o2.toInt()]).compareTo(scores[o1.toInt()])
        }
    }

    private fun iou(rect1: RectF, rect2: RectF): Float {
        val ix1 = max(rect1.left, rect2.left)
        val iy1 = max(rect1.top, rect2.top)
        val ix2 = min(rect1.right, rect2.right)
        val iy2 = min(rect1.bottom, rect2.bottom)

        // Widths and heights count both edges, e.g. (0,0,9,9) and (5,5,14,14) give inter 25 and
        // areas of 100 each, so 25/175 ≈ 0.14; disjoint boxes give 0.
        val inter = max(0f, ix2 - ix1 + 1) * max(0f, iy2 - iy1 + 1)
        val a1 = (rect1.right - rect1.left + 1) * (rect1.bottom - rect1.top + 1)
        val a2 = (rect2.right - rect2.left + 1) * (rect2.bottom - rect2.top + 1)
        return inter / (a1 + a2 - inter)
    }


    /**
     * Greedy: visits indices from the highest score, drops those below scoreThreshold or
     * overlapping an already kept box by more than iouThreshold, and stops once maxOutputSize are
     * kept; the result is in descending score order.
     */
    private fun nonMaxSuppression(
        boxes: List<RectF>,
        scores: List<Float>,
        maxOutputSize: Int,
        iouThreshold: Float,
        scoreThreshold: Float
    ): List<Int> {
        val selectedIndices = mutableListOf<Int>()
        val indices = scores.indices.sortedWith(ScoreComparator(scores))
        for (i in indices) {
            if (scores[i] < scoreThreshold) continue

            var keep = true
            val box1: RectF = boxes[i]
            for (j in selectedIndices) {
                val box2: RectF = boxes[j]
                if (iou(box1, box2) > iouThreshold) {
                    keep = false
                    break
                }
            }

            if (keep) {
                selectedIndices.add(i)
                if (selectedIndices.size >= maxOutputSize) break
            }
        }
        return selectedIndices
    }


    fun detect(
        modelPath: String, imagePath: String, iouThreshold: Float?, scoreThreshold: Float?,
        maxOutputSize: Int?, inputSize: Int?
    ): List<DetectionResult> {
        val model = DetectorAndRecognizer.getInstance(modelPath)

        // 이미지 로드
        var bitmap = ImageLoader.loadBitmap(imagePath)

        val ori_h_w = ArrayList<Float>()
        // Padding goes only to the right or bottom, so the image keeps its top-left origin and
        // both scale factors below are equal, e.g. 1200x900 gives a 1200 canvas and 1200/960 =
        // 1.25 at the default input size; config!! throws if the bitmap has none.
        val size = max(bitmap.width, bitmap.height)
        val new_img = Bitmap.createBitmap(size, size, bitmap.config!!)
        val canvas = Canvas(new_img)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        bitmap = new_img

        var _iouThreshold: Float = iouThreshold ?: 0.1f
        var scoreThreshold = scoreThreshold ?: 0.3f
        var maxOutputSize = maxOutputSize ?: 350
        var inputSize = inputSize ?: 960

        val tensorImage = TensorImage.fromBitmap(bitmap)

        ori_h_w.add(bitmap.height.toFloat() / inputSize)
        ori_h_w.add(bitmap.width.toFloat() / inputSize)

        // 이미지 전처리
        val imageProcessor = ImageProcessor.Builder().add(ResizeOp(inputSize, inputSize, ResizeOp.ResizeMethod.BILINEAR))
            .add(NormalizeOp(0f, 255f))
            .build()

        // NormalizeOp(0, 255) maps channel values 0..255 to 0..1 before the pixels are loaded into
        // the 1 x inputSize x inputSize x 3 float buffer.
        val processedImage = imageProcessor.process(tensorImage)

        // 모델 입력
        val inputFeature0 =
            TensorBuffer.createFixedSize(intArrayOf(1, inputSize, inputSize, 3), org.tensorflow.lite.DataType.FLOAT32)
        inputFeature0.loadBuffer(processedImage.buffer)

        // 모델 추론
        val outputs = model.model.process(inputFeature0)
        val floats = outputs.locationAsTensorBuffer.floatArray
        val shape = outputs.locationAsTensorBuffer.shape.toList()

        // 후처리
        val boxes = mutableListOf<RectF>()
        val scores = mutableListOf<Float>()
        // Output is read as [1, rows, numBoxes]: rows 0–3 are x, y, w, h and rows 4 onward are
        // class scores, so numClasses counts the four box rows too.
        val numClasses = shape[1]
        val numBoxes = shape[2]
        val classes = mutableListOf<Int>()

        for (i in 0 until numBoxes) {
            // box centre and size, followed by the class scores of box i
            // (row r of box i is at r * numBoxes + i)
            val x = floats[i]
            val y = floats[numBoxes + i]
            val w = floats[(numBoxes * 2L + i).toInt()]
            val h = floats[(numBoxes * 3L + i).toInt()]

            val classScores = mutableListOf<Float>()
            for (j in 4 until numClasses) {
                val score = floats[j * numBoxes + i]
                classScores.add(score)
            }

            val rect = RectF(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h)
            // classId is the 0-based position among the score rows, the first one on ties; with no
            // score rows maxScore is 0 and classId is -1.
            val maxScore: Float = classScores.maxOrNull() ?: 0F
            val classId = classScores.indexOfFirst { it == classScores.maxOrNull() }
            boxes.add(rect)
            scores.add(maxScore)
            classes.add(classId)
        }

        val selectedIndices =
            nonMaxSuppression(boxes, scores, maxOutputSize, _iouThreshold, scoreThreshold)

        // Both x coordinates use the width ratio and both y coordinates the height ratio.
        val boxes_calculated = selectedIndices.map {
            RectF(
                boxes[it].left * ori_h_w[1], boxes[it].top * ori_h_w[0],
                boxes[it].right * ori_h_w[1], boxes[it].bottom * ori_h_w[0]
            )
        }
        val classes_calculated = selectedIndices.map { classes[it] }
        val out_boxes = hashMapOf<Int, MutableList<BoundingBox>>()
        // Coordinates truncate toward zero when converted to Int.
        boxes_calculated.zip(classes_calculated).forEach { (boxF, classId) ->
            val box = BoundingBox(
                boxF.left.toInt(), boxF.top.toInt(),
                boxF.right.toInt(), boxF.bottom.toInt()
            )
            if (out_boxes.containsKey(classId)) {
                out_boxes[classId]?.add(box)
            } else {
                out_boxes[classId] = mutableListOf(box)
            }
        }
        // Result order follows the HashMap's iteration, not score or class order.
        return out_boxes.map { DetectionResult(it.key, it.value) }
    }
}
