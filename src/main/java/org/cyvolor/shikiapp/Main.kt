/*
 * Starts the desktop window and builds the single navigation graph inside the user's stored
 * settings. main pulls a sign-in code from the launch arguments and hands it to App, which puts it
 * in the start route of the profile screen. App collects the theme, language and cache-size flows
 * from preferences. Each flow shows a default until its first stored value arrives, and App
 * recomposes whenever any of them changes.
 */
package org.cyvolor.shikiapp

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import coil3.disk.DiskCache
import io.ktor.http.Url
import okio.FileSystem
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.screens.ProfileScreen
import org.cyvolor.shikiapp.shared.utils.AppLocale
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.REDIRECT_URI
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen

/** args: the sign-in redirect (REDIRECT_URI?code=…), when the system starts the program with it. */
fun main(args: Array<String>) {
    // Null when no argument starts with REDIRECT_URI or when the matching argument has no code
    // parameter; only the first matching argument counts.
    val code = args.firstOrNull { it.startsWith(REDIRECT_URI) }?.let { Url(it).parameters["code"] }
    application {
        Window(onCloseRequest = ::exitApplication, title = BuildConfig.FLAVOR) { App(code) }
    }
}

/** The stored theme, language and image cache size applied around the navigation host. */
@OptIn(DelicateCoilApi::class)
@Composable
fun App(code: String? = null) {
    val theme by preferences.theme.collectAsState(Theme.SYSTEM)
    val language by preferences.languageFlow.collectAsState(null)
    val cache by preferences.cacheFlow.collectAsState(CACHE_LIST.first())
    // Keyed on cache, so the image loader is rebuilt only when the cache size changes; setUnsafe
    // replaces the singleton even after it has been used.
    LaunchedEffect(cache) {
        SingletonImageLoader.setUnsafe { context ->
            ImageLoader.Builder(context).diskCache {
                DiskCache.Builder()
                    .directory(FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "shikiapp-images")
                    .maxSizeBytes(cache * 1024L * 1024L)
                    .build()
            }.build()
        }
    }
    val dark = when (theme) {
        Theme.SYSTEM -> isSystemInDarkTheme()
        Theme.LIGHT -> false
        Theme.DARK -> true
    }
    // language is null until the stored value arrives; the BarVisibility instance is remembered so
    // it survives recomposition.
    CompositionLocalProvider(AppLocale provides language, LocalBarVisibility provides remember { BarVisibility() }) {
        MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
            val navController = rememberNavController()
            NavHost(navController, startDestination = Screen.Profile(code)) {
                composable<Screen.Profile> { ProfileScreen(onNavigate = { navController.navigate(it) }) }
            }
        }
    }
}
