/*
 * Draws the lazy-list entry at index i as a list row and passes that same item to the navigation
 * callback on tap.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.models.ui.list.Content

class ProfilesFullItem(
    private val items: List<BasicContent>,
    private val onNavigate: (BasicContent) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Only Content entries get a season subtitle; any other BasicContent subtype passes null.
        ListContentItem(
            posterTitle = item.title,
            poster = item.poster,
            posterSubtitle = (item as? Content)?.season?.asComposableString(),
            onNavigate = { onNavigate(item) }
        )
    }
}
