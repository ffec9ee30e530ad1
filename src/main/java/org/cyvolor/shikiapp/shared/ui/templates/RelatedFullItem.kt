/*
 * Draws the Related entry at index i as a media list row, like the Content row but also passing
 * the relation text as posterText.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.models.ui.Related

class RelatedFullItem(
    private val items: List<Related>,
    private val onNavigate: (Related) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // takeIf turns an empty season string into null, so no empty season label is passed.
        MediaListItem(
            posterTitle = item.title,
            poster = item.poster,
            posterRating = item.score,
            posterText = item.relationText,
            kind = item.kind,
            season = item.season.asComposableString().takeIf { it.isNotEmpty() },
            status = item.status,
            onNavigate = { onNavigate(item) }
        )
    }
}
