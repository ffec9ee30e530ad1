/*
 * Draws the Franchise entry at index i as a media list row with title, poster, kind and year, and
 * passes the tapped item to onNavigate.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.models.ui.Franchise

class RelatedFullFranchiseItem(
    private val items: List<Franchise>,
    private val onNavigate: (Franchise) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // No rating or status is passed, and the year string is used as is, even when empty.
        MediaListItem(
            posterTitle = item.title,
            poster = item.poster,
            kind = item.kind,
            season = item.year.asComposableString(),
            onNavigate = { onNavigate(item) }
        )
    }
}
