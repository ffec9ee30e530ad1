/*
 * Typed access to one preference store. Every setting is a string key in a single MutableStateFlow
 * of Preferences that the settings library persists to the node. Readers get per-key flows that
 * emit only when their own key changes. Setters replace the whole Preferences value, so the typed
 * flows and the library's own setting rows always see the same data.
 */
package org.cyvolor.shikiapp.shared.utils.data.preferences

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import me.zhanghai.compose.preference.Preferences
import me.zhanghai.compose.preference.createPreferenceFlow
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.network.Tokens
import org.cyvolor.shikiapp.shared.utils.CACHE_LIST
import org.cyvolor.shikiapp.shared.utils.enums.ListView
import org.cyvolor.shikiapp.shared.utils.enums.Menu
import org.cyvolor.shikiapp.shared.utils.enums.Theme

/** The program's settings and sign-in tokens, persisted in a java.util.prefs node. */
class AppPreferences(node: java.util.prefs.Preferences) {
    /** All values, as the settings library's switches read and write them. */
    val flow: MutableStateFlow<Preferences> = createPreferenceFlow(node)

    /**
     * distinctUntilChanged keeps a write to some other key from re-emitting this one.
     */
    private fun read(key: String): Flow<String?> = flow.map { it.get<String>(key) }.distinctUntilChanged()

    /**
     * null removes the key, so its readers fall back to their default.
     */
    private fun write(key: String, value: String?) = flow.update { old ->
        old.toMutablePreferences().apply { if (value == null) remove(key) else set(key, value) }
    }

    /**
     * Exact match against the names the setters store; a missing or unknown value yields default.
     */
    private inline fun <reified T : Enum<T>> readEnum(key: String, default: T) =
        read(key).map { value -> enumValues<T>().firstOrNull { it.name == value } ?: default }

    val startPageFlow: Flow<Menu> = readEnum("start_page", Menu.NEWS)
    val listViewFlow: Flow<ListView> = readEnum("list_view", ListView.COLUMN)
    val theme: Flow<Theme> = readEnum("theme", Theme.SYSTEM)
    /**
     * Missing or non-numeric text gives the first entry of CACHE_LIST, 64.
     */
    val cacheFlow: Flow<Int> = read("cache").map { it?.toIntOrNull() ?: CACHE_LIST.first() }

    /** The chosen language tag, null for the system's. */
    val languageFlow: Flow<String?> = read("language")

    fun setStartPage(value: Menu) = write("start_page", value.name)
    fun setListView(value: ListView) = write("list_view", value.name)
    fun setTheme(value: Theme) = write("theme", value.name)
    fun setCache(value: Int) = write("cache", value.toString())
    fun setLanguage(value: String) = write("language", value)

    /**
     * Read from the current value, not a flow; null while no access token is stored. setTokens
     * writes both keys together, so a refresh token is expected alongside it.
     */
    val tokens: Tokens?
        get() = flow.value.get<String>("access_token")?.let { Tokens(it, flow.value.get<String>("refresh_token")!!) }

    /**
     * Null removes both keys, which leaves storage signed out.
     */
    fun setTokens(tokens: Tokens?) {
        write("access_token", tokens?.accessToken)
        write("refresh_token", tokens?.refreshToken)
    }
}

/** The store that ProvidePreferenceLocals hands to the settings library's rows. */
@Composable
fun rememberAppPreferences(): MutableStateFlow<Preferences> = preferences.flow
