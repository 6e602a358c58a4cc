package app.result

/** A detected object's box in image pixels: its left, top, right and bottom edges. */
data class BoundingBox(val left: Int, val top: Int, val right: Int, val bottom: Int)
