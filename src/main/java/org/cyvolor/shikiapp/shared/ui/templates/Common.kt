/*
 * Provides small building blocks reused across screens. These are a tinted icon from a drawable
 * resource, a network image cropped to its bounds, and a round avatar made from that image. There
 * is also a full-window panel that slides up from the bottom with its own top bar and back button.
 * The panel's content is composed only while AnimatedVisibility shows it or animates it out, and
 * the caller supplies the back action and content that takes the Scaffold's padding.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_arrow_back

/**
 * The content description is always null, so the icon is treated as decorative. The tint defaults
 * to the surrounding content color.
 */
@Composable
fun VectorIcon(resource: DrawableResource, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
    Icon(painterResource(resource), null, modifier, tint)

/** An image from the network, cropped to its box, which shows in the surface colour until it loads. */
@Composable
fun Poster(url: String, modifier: Modifier) = AsyncImage(
    model = url,
    contentDescription = null,
    modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
    contentScale = ContentScale.Crop
)

/**
 * The size is applied before the circle clip, and Poster adds its background after both, so the
 * placeholder colour is round as well. The default gives a 40dp circle.
 */
@Composable
fun Avatar(url: String, size: Dp = 40.dp) = Poster(url, Modifier.size(size).clip(CircleShape))

/** A full-window panel with a top bar (title, back button) that slides in and out. */
@Composable
fun AnimatedDialogScreen(
    isVisible: Boolean,
    title: String,
    onBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) = AnimatedVisibility(
    visible = isVisible,
    enter = slideInVertically { it } + fadeIn(),
    exit = slideOutVertically { it } + fadeOut()
) {
    // slideInVertically { it } starts the panel one full height below its place, so it rises from
    // the bottom and leaves the same way while fading. The Scaffold passes its padding to content,
    // which must apply it to stay clear of the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onBack) { VectorIcon(Res.drawable.vector_arrow_back) } }
            )
        },
        content = content
    )
}
