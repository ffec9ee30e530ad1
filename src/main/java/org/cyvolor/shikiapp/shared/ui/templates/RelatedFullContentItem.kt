/*
 * Draws the Content entry at index i as a media list row with score, kind, season and status, and
 * passes the tapped item to onNavigate.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.models.ui.list.Content

class RelatedFullContentItem(
    private val items: List<Content>,
    private val onNavigate: (Content) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // takeIf turns an empty season string into null, so no empty season label is passed.
        MediaListItem(
            posterTitle = item.title,
            poster = item.poster,
            posterRating = item.score,
            kind = item.kind,
            season = item.season.asComposableString().takeIf { it.isNotEmpty() },
            status = item.status,
            onNavigate = { onNavigate(item) }
        )
    }
}
