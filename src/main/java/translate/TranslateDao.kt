package translate

/**
 * Translations in tb_translate_tables: one value per text code and language code.
 */
abstract class TranslateDao {

    /** Replaces any stored value for the same code and language. */
    abstract fun save(code: String, langCode: String, value: String)

    /** The stored value, or an empty string when the code has none in that language. */
    abstract fun translate(code: String, langCode: String): String
}
