/*
 * Draws the lazy-list entry at index i as a circular item with a fixed title style, and passes
 * that item to the navigation callback on tap.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent

class ProfilesItem(
    private val items: List<BasicContent>,
    private val onNavigate: (BasicContent) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // The title is capped at two lines and centered, in the labelLarge style read from
        // MaterialTheme during composition.
        CircleContentItem(
            posterTitle = item.title,
            poster = item.poster,
            titleConfig = MediaGridItemDefaults.titleConfig(
                maxLines = 2,
                alignment = TextAlign.Center,
                textStyle = MaterialTheme.typography.labelLarge,
            ),
            onNavigate = { onNavigate(item) }
        )
    }
}
