/*
 * Keeps one TensorFlow Lite interpreter per model path in a synchronized map, so repeated
 * getInstance calls with the same path share it. Model.process allocates a new FLOAT32 buffer
 * shaped like output tensor 0 and runs the interpreter from the input buffer into it. Callers read
 * box coordinates and class scores from the returned Outputs.
 */
package app.model

import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.InterpreterApi
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer
import java.io.File

/** The detection model of one model file, kept for reuse: one TensorFlow Lite interpreter each. */
class DetectorAndRecognizer private constructor(val model: Model) {

    /** Runs the model: the image tensor in, the location tensor out. */
    class Model(private val interpreter: InterpreterApi) {
        fun process(input: TensorBuffer): Outputs {
            val location = TensorBuffer.createFixedSize(interpreter.getOutputTensor(0).shape(), DataType.FLOAT32)
            interpreter.run(input.buffer, location.buffer)
            return Outputs(location)
        }
    }

    /**
     * The model's output: shape [1, 4 + classes, boxes], rows of box centre x, y, width and height
     * in model pixels, then one score row per class.
     */
    class Outputs(val locationAsTensorBuffer: TensorBuffer)

    companion object {
        /**
         * Entries are never removed, so each interpreter stays alive for as long as this object
         * does.
         */
        private val instances = HashMap<String, DetectorAndRecognizer>()

        @Synchronized
        fun getInstance(modelPath: String): DetectorAndRecognizer =
            instances.getOrPut(modelPath) { DetectorAndRecognizer(Model(Interpreter(File(modelPath)))) }
    }
}
