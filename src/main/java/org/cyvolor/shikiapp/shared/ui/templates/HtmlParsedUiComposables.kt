/*
 * Holds one refresh icon lambda, drawn white whatever the theme, with 14dp padding on every side.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_refresh

/**
 * As an object, it creates the lambda once, and every caller receives that same instance.
 */
object HtmlParsedUiComposables {
    /**
     * The 14.dp padding on each side makes the layout 28dp wider and taller than the icon itself.
     */
    val refreshIcon: @Composable () -> Unit = {
        VectorIcon(
            Res.drawable.vector_refresh,
            Modifier.padding(14.dp),
            Color.White
        )
    }

}
