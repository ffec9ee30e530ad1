/*
 * Lets code outside composition hold display text: a static string is kept as is, and a resource
 * id with its format arguments is read only when asComposableString runs.
 */
package org.cyvolor.shikiapp.shared.utils

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource

/** A text that is either given as is or read from the string resources when it is shown. */
sealed interface ResourceText {
    data class StaticString(val value: String) : ResourceText
    data class StringResource(
        val id: org.jetbrains.compose.resources.StringResource,
        val args: List<Any> = emptyList()
    ) : ResourceText

    /**
     * args are spread into the format in order; Formatter's season strings, for example, get the
     * year.
     */
    @Composable
    fun asComposableString(): String = when (this) {
        is StaticString -> value
        is StringResource -> stringResource(id, *args.toTypedArray())
    }
}
