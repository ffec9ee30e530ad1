/*
 * Holds ready-made composable lambdas for a profile screen: empty slots, a settings icon, button
 * contents with localized labels, a centered loading spinner and a logout confirmation message.
 * Each lambda is stored once in an object property, so callers get the same instance on every
 * recomposition. Strings are resolved through stringResource only when a lambda runs inside
 * composition.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_repeat_the_loading
import shikiapp.composeapp.generated.resources.text_sure_to_logout
import shikiapp.composeapp.generated.resources.text_to_settings
import shikiapp.composeapp.generated.resources.vector_keyboard_arrow_right
import shikiapp.composeapp.generated.resources.vector_settings

object ProfileScreenComposables {

    /**
     * Renders nothing and behaves the same as emptyContent2 and emptyContent3.
     */
    val emptyContent: @Composable () -> Unit = {}

    val settingsIcon: @Composable () -> Unit = { VectorIcon(Res.drawable.vector_settings) }

    /**
     * The RowScope receiver lets this fill a Row-based slot, such as a button's content, with a
     * label followed by a right-arrow icon.
     */
    val loginButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.text_login))
        VectorIcon(Res.drawable.vector_keyboard_arrow_right)
    }

    val settingsButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.text_to_settings))
        VectorIcon(Res.drawable.vector_keyboard_arrow_right)
    }

    val emptyContent2: @Composable () -> Unit = {}

    val settingsIcon2: @Composable () -> Unit = { VectorIcon(Res.drawable.vector_settings) }

    /**
     * fillMaxSize comes before padding, so the box spans the whole area while the caller's insets
     * shrink the space the spinner is centered in.
     */
    val loadingBox: @Composable ((paddingValues: PaddingValues) -> Unit) = { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
    }

    val emptyContent3: @Composable () -> Unit = {}

    val settingsIcon3: @Composable () -> Unit = { VectorIcon(Res.drawable.vector_settings) }

    /**
     * Gives only a text label, with no trailing icon.
     */
    val repeatLoadingButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.text_repeat_the_loading))
    }

    val confirmButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.text_confirm))
    }

    val dismissButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.text_dismiss))
    }

    /**
     * bodyLarge gives the logout question the theme's larger body text style.
     */
    val logoutMessageContent: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.text_sure_to_logout),
            style = MaterialTheme.typography.bodyLarge
        )
    }

}
