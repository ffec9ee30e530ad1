/*
 * Draws the Related entry at index i as a compact card labelled with its relation, and passes the
 * tapped item to onNavigate.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.models.ui.Related
import org.jetbrains.compose.resources.stringResource

class RelatedItem(
    private val items: List<Related>,
    private val onNavigate: (Related) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // When relationText is empty, the label falls back to the localized title resource of the
        // item's kind.
        RelatedCard(
            posterTitle = item.title,
            poster = item.poster,
            relation = item.relationText.ifEmpty { stringResource(item.kind.title) },
            onNavigate = { onNavigate(item) }
        )
    }
}
