/*
 * Compose building blocks for one title or person entry in a grid, list, row or card. Each draws a
 * Poster from the poster string, the title and, in the larger rows, extra lines, and runs
 * onNavigate when tapped. Callers pass plain strings plus Kind and Status values, and the string
 * resources for kinds and statuses are read here, during composition. TitleConfig, built through
 * MediaGridItemDefaults, carries the title's line limit, alignment and style into ItemTitle.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.jetbrains.compose.resources.stringResource

/**
 * Title settings read by ItemTitle; CircleContentItem takes one from its caller rather than fixing
 * its own.
 */
data class TitleConfig(val maxLines: Int, val alignment: TextAlign, val textStyle: TextStyle)

object MediaGridItemDefaults {
    fun titleConfig(maxLines: Int, alignment: TextAlign, textStyle: TextStyle) = TitleConfig(maxLines, alignment, textStyle)
}

/**
 * A title longer than config.maxLines lines ends in an ellipsis instead of making the item taller.
 */
@Composable
private fun ItemTitle(text: String, config: TitleConfig, modifier: Modifier = Modifier) = Text(
    text = text,
    modifier = modifier,
    maxLines = config.maxLines,
    overflow = TextOverflow.Ellipsis,
    textAlign = config.alignment,
    style = config.textStyle
)

/** A round poster over its title. */
@Composable
fun CircleContentItem(posterTitle: String, poster: String, titleConfig: TitleConfig, onNavigate: () -> Unit) = Column(
    modifier = Modifier.width(96.dp).clickable(onClick = onNavigate).padding(4.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(4.dp)
) {
    // The column is 96 dp wide and the 4 dp padding comes after clickable, so the whole 96 dp
    // takes clicks while the content gets 96 − 2·4 = 88 dp, the poster's exact size.
    Poster(poster, Modifier.size(88.dp).clip(CircleShape))
    ItemTitle(posterTitle, titleConfig, Modifier.fillMaxWidth())
}

/** A list row: small poster, title and an optional subtitle. */
@Composable
fun ListContentItem(posterTitle: String, poster: String, posterSubtitle: String?, onNavigate: () -> Unit) = ListItem(
    headlineContent = { Text(posterTitle) },
    supportingContent = posterSubtitle?.let { { Text(it) } },
    leadingContent = { Poster(poster, Modifier.size(48.dp, 64.dp).clip(RoundedCornerShape(4.dp))) },
    modifier = Modifier.clickable(onClick = onNavigate)
)

/** A title row: poster, title, the relation or other text, kind and season, status and score. */
@Composable
fun MediaListItem(
    posterTitle: String,
    poster: String,
    posterRating: String? = null,
    posterText: String? = null,
    kind: Kind,
    season: String?,
    status: Status? = null,
    onNavigate: () -> Unit
) = Row(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onNavigate).padding(8.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp)
) {
    // The poster is clipped to 8 dp corners at 72 × 104 dp; the text column takes the rest of the
    // row after the 12 dp gap.
    Poster(poster, Modifier.size(72.dp, 104.dp).clip(RoundedCornerShape(8.dp)))
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(posterTitle, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Only rows given posterText get this line; null leaves no empty gap.
        posterText?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        // A null season leaves only the kind's title, but an empty season still adds the
        // separator: OVA with "" gives "OVA · ".
        Text(
            listOfNotNull(stringResource(kind.title), season).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall
        )
        // Null for a null status and for PAUSED and DISCONTINUED, whose animeTitle is null.
        val statusTitle = status?.animeTitle?.let { stringResource(it) }
        // Status and "★ score" share one line, which is left out when both are missing; in English
        // a released title rated "8.5" reads "Released · ★ 8.5".
        listOfNotNull(statusTitle, posterRating?.let { "★ $it" }).takeIf { it.isNotEmpty() }?.let {
            Text(it.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A card with a poster, the title and its relation to the shown title. */
@Composable
fun RelatedCard(posterTitle: String, poster: String, relation: String, onNavigate: () -> Unit) = Card(
    onClick = onNavigate,
    modifier = Modifier.width(140.dp)
) {
    // The poster fills the 140 dp card width at 196 dp high, above the padded text.
    Poster(poster, Modifier.fillMaxWidth().size(140.dp, 196.dp))
    Column(Modifier.padding(8.dp)) {
        // Relation on one line and title on at most two, both ellipsized, so long texts never
        // widen the 140 dp card.
        Text(relation, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(posterTitle, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
