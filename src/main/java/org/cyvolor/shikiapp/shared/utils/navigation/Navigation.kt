/*
 * Navigation destinations, plus the navigation bar's visibility flag that screens share through
 * LocalBarVisibility.
 */
package org.cyvolor.shikiapp.shared.utils.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.serialization.Serializable

/** The destinations of the navigation host. */
@Serializable
sealed interface Screen {
    /** code: the sign-in code that the server's redirect brought. */
    @Serializable
    data class Profile(val code: String? = null) : Screen
}

/** Whether the program's navigation bar shows. */
class BarVisibility {
    /**
     * Compose state with a private setter, so only hide and show change it, and readers recompose
     * when they do.
     */
    var isVisible by mutableStateOf(true)
        private set

    fun hide() {
        isVisible = false
    }

    fun show() {
        isVisible = true
    }
}

/**
 * Without a provider, reads get a default BarVisibility instead of failing.
 */
val LocalBarVisibility = staticCompositionLocalOf { BarVisibility() }
