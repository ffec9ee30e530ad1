/*
 * Desktop forms of helpers whose results depend on the system: HTML to text, dynamic colour,
 * sign-in link checks and the program's language. fromHtml turns <br> into newlines before it
 * strips the other tags, and it decodes &amp; last, so "&amp;lt;" ends as "&lt;" and not "<".
 */
package org.cyvolor.shikiapp.shared.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale

/** The text of an HTML fragment: tags dropped, line breaks kept, the common entities decoded. */
fun fromHtml(html: String?): String = html.orEmpty()
    .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
    .replace(Regex("<[^>]*>"), "")
    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
    .replace("&nbsp;", " ").replace("&amp;", "&")

/**
 * Both forms take a String? and would share the JVM signature fromHtml(String), so the extension
 * gets its own JVM name.
 */
@JvmName("fromHtmlOf")
fun String?.fromHtml(): String = fromHtml(this)

/** Material You colours come from the system on Android 12 and later only; never on desktop. */
fun isDynamicColorAvailable() = false

/** Whether the system sends the sign-in redirect to this program. On desktop no app-link check exists. */
class VerifiedDomain {
    val isVerified = true

    /** Where the system has app-link settings, this opens them; desktop has none. */
    fun open() = Unit
}

/**
 * One VerifiedDomain per composition position, kept across recompositions.
 */
@Composable
fun rememberVerifiedDomain() = remember { VerifiedDomain() }

/** The program's language: the stored tag, or the system's language when none is stored. */
object AppLocale {
    /**
     * Captured once, when the object is first used, so a null tag restores the starting language
     * even after setDefault has changed it.
     */
    private val system = Locale.getDefault()
    /**
     * Static local: with no provider it reads the system language, and a new provided value
     * recomposes everything below the provider.
     */
    private val LocalAppLocale = staticCompositionLocalOf { system.language }

    val current: String
        @Composable get() = LocalAppLocale.current

    /** Also sets the default Locale, from which compose resources pick their strings. */
    infix fun provides(tag: String?): ProvidedValue<String> {
        // A stored "ru" becomes Locale.forLanguageTag("ru"); null falls back to the captured
        // system locale.
        val locale = tag?.let(Locale::forLanguageTag) ?: system
        // Process-wide: Formatter's month names follow it too, so code that changes it for a while
        // must restore it.
        Locale.setDefault(locale)
        return LocalAppLocale provides locale.language
    }
}
