/*
 * Window-width information for layouts, plus the settings icon resource.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.vector_settings

val ICSettings = Res.drawable.vector_settings

class WindowSize(val isCompact: Boolean)

/** isCompact: the window is narrower than 600 dp. */
@Composable
fun rememberWindowSize(): WindowSize {
    /**
     * The container width in pixels, converted with the current density.
     */
    val width = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    /**
     * The comparison is strict: at density 2, 1198 px → 599 dp is compact, but 1200 px → 600 dp is
     * not.
     */
    return WindowSize(width < 600.dp)
}
