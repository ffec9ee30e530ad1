/*
 * Supplies icons and show-all labels for the buttons and rows of content screens. Icons are drawn
 * by VectorIcon in the surrounding content color, and the labels are read from generated string
 * resources.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_show_all_s
import shikiapp.composeapp.generated.resources.text_show_all_u
import shikiapp.composeapp.generated.resources.vector_arrow_forward
import shikiapp.composeapp.generated.resources.vector_keyboard_arrow_right
import shikiapp.composeapp.generated.resources.vector_more

/**
 * Each val holds one lambda created with the object, so every caller passes the same instance.
 */
object ContentComposables {
    /**
     * Icon of a more-actions button.
     */
    val moreIcon: @Composable () -> Unit =
    {
        VectorIcon(Res.drawable.vector_more)
    }

    val arrowForwardIcon: @Composable () -> Unit =
    {
        VectorIcon(Res.drawable.vector_arrow_forward)
    }

    /**
     * The RowScope receiver lets these fill Row-content slots, and stringResource is read during
     * composition.
     */
    val showAllUText:  @Composable
    /**
     * Label read from text_show_all_u. The next two values read text_show_all_s instead.
     */
    RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_show_all_u))
    }

    val showAllSText:  @Composable
    RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_show_all_s))
    }

    /**
     * Reads the same resource as showAllSText but is a separate lambda instance.
     */
    val showAllSText2:  @Composable
    RowScope.() -> Unit = {
        Text(stringResource(Res.string.text_show_all_s))
    }

    /**
     * Right-pointing keyboard arrow, a different drawable from arrowForwardIcon.
     */
    val keyboardArrowRightIcon: @Composable () -> Unit =
        {
            VectorIcon(Res.drawable.vector_keyboard_arrow_right)
        }

    /**
     * Draws nothing, for RowScope slots that must be filled.
     */
    val emptyRowContent:  @Composable
    RowScope.() -> Unit = {

    }
}
