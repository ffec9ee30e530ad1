/*
 * Builds the settings dialog as a lazy list of preference rows grouped under "View" and "System"
 * headers. The start page, list view, theme and cache size are read from the `preferences` flows
 * as lifecycle-aware state. Each of those rows writes a choice back through a setter reference,
 * and the row shows the new value once the flow emits it. The dynamic-colors switch instead keeps
 * its value under its own key in the preference store that `ProvidePreferenceLocals` supplies, not
 * through `preferences`.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.preferenceCategory
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.switchPreference
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.data.preferences.rememberAppPreferences
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.isDynamicColorAvailable
import org.cyvolor.shikiapp.shared.utils.ui.rememberWindowSize
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_cache_size_mb
import shikiapp.composeapp.generated.resources.preference_dynamic_colors
import shikiapp.composeapp.generated.resources.text_settings

@Composable
fun SettingsScreen(
    isVisible: Boolean,
    onBack: () -> Unit
) {
    // The values passed to `collectAsStateWithLifecycle` are only shown until each flow's first
    // emission, so the screen never waits on storage before drawing.
    val startPage by preferences.startPageFlow.collectAsStateWithLifecycle(Menu.NEWS)
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle(ListView.COLUMN)
    // The first entry of `CACHE_LIST` stands in as the cache size until the stored value arrives.
    val cacheSize by preferences.cacheFlow.collectAsStateWithLifecycle(CACHE_LIST.first())
    val theme by preferences.theme.collectAsStateWithLifecycle(Theme.SYSTEM)

    // This is read on every recomposition, so resizing across the compact threshold adds or
    // removes the list-view row while the dialog is open.
    val isCompact = rememberWindowSize().isCompact

    AnimatedDialogScreen(
        isVisible = isVisible,
        title = stringResource(Res.string.text_settings),
        onBack = onBack,
    ) { innerPadding ->
        ProvidePreferenceLocals(rememberAppPreferences()) {
            // Applying `innerPadding` keeps the rows inside the space the dialog content lambda is
            // given.
            LazyColumn(
                modifier = Modifier
                    .padding(innerPadding)
            ) {
                // Category keys become lazy item keys, so they must stay distinct from every other
                // key in this column or the list fails at runtime.
                preferenceCategory(
                    key = "app_view",
                    title = { Text("View") }
                )

                item {
                    // Both `summary` and `valueToText` resolve the entry's `title` resource, so
                    // the summary and the picker options use the same wording.
                    ListPreference(
                        value = startPage,
                        onValueChange = preferences::setStartPage,
                        values = Menu.entries,
                        title = { Text("Start page") },
                        summary = { Text(stringResource(startPage.title)) },
                        valueToText = { AnnotatedString(stringResource(it.title)) },
                    )
                }

                // The list layout choice is only offered on compact windows
                if (isCompact) {
                    item {
                        ListPreference(
                            value = listView,
                            onValueChange = preferences::setListView,
                            values = ListView.entries,
                            title = { Text("List view") },
                            summary = { Text(stringResource(listView.title)) },
                            valueToText = { AnnotatedString(stringResource(it.title)) },
                        )
                    }
                }

                // A second header, keyed separately from "app_view", opens the system settings
                // group.
                preferenceCategory(
                    key = "app_system",
                    title = { Text("System") }
                )

                item {
                    ListPreference(
                        value = theme,
                        onValueChange = preferences::setTheme,
                        values = Theme.entries,
                        title = { Text("Theme") },
                        summary = { Text(stringResource(theme.title)) },
                        valueToText = { AnnotatedString(stringResource(it.title)) },
                    )
                }

                // The language row is passed in as ready-made item content rather than built
                // inline here.
                item(content = SettingsScreenComposables.languageItem)

                // Disabling the switch when `isDynamicColorAvailable()` is false does not clear
                // the stored boolean, which starts as false before anything is saved.
                switchPreference(
                    key = "dynamic_colors",
                    defaultValue = false,
                    title = { Text(stringResource(Res.string.preference_dynamic_colors)) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = { isDynamicColorAvailable() }
                )

                // The divider sets the cache row apart from the system options above it.
                item {
                    HorizontalDivider()
                }

                item {
                    // Each option number goes through the same `preference_cache_size_mb` format
                    // string as the summary, so an entry in `CACHE_LIST` reads the same in the
                    // picker and in the summary once chosen.
                    ListPreference(
                        value = cacheSize,
                        onValueChange = preferences::setCache,
                        values = CACHE_LIST,
                        title = { Text("Cache size") },
                        summary = {
                            Text(
                                text = stringResource(
                                    Res.string.preference_cache_size_mb,
                                    cacheSize
                                )
                            )
                        },
                        valueToText = {
                            AnnotatedString(stringResource(Res.string.preference_cache_size_mb, it))
                        },
                    )
                }
            }
        }
    }
}
