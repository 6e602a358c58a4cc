package gps.tracking

/** Joins texts with a separator between them: ("\t", "a", "b") gives "a\tb". */
object ArrayJoiner {
	@JvmStatic
	fun joinLines(separator: String, items: Iterable<String>): String = items.joinToString(separator)

	@JvmStatic
	fun joinFields(separator: String, vararg items: String): String = joinLines(separator, items.asList())

	fun joinArray(separator: String, items: Array<String>): String = joinLines(separator, items.asList())

	fun joinArray(separator: String, items: Iterable<String>): String = joinLines(separator, items)
}
