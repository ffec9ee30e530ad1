/*
 * The program's supported language tags, English first.
 */
package unnamed

/** The language tags that the program has strings for. */
object AppLanguages {
    val list = listOf("en", "ru")
}
