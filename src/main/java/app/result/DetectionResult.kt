package app.result

/** The boxes that the detector found for one class, in descending score order. */
data class DetectionResult(val classId: Int, val boxes: List<BoundingBox>)
