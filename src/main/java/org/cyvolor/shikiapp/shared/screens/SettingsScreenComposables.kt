/*
 * Holds the settings screen's titles and the language picker as composable lambdas in one object,
 * so each lambda is created when the object initializes and every caller passes the same instance
 * on each recomposition. The titles look up their strings from generated resources only when they
 * are composed, so the text comes from whatever resources are active at that moment. The language
 * row reads the current app locale tag and offers AppLanguages.list as its choices. It shows every
 * tag by the localized name of the Locale parsed from it, and it passes a picked tag to
 * preferences.setLanguage.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

import java.util.Locale

import me.zhanghai.compose.preference.ListPreference

import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.AppLocale
import org.cyvolor.shikiapp.shared.utils.extensions.getLocalizedName
import org.jetbrains.compose.resources.stringResource

import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.preference_cache_size
import shikiapp.composeapp.generated.resources.preference_category_app_view
import shikiapp.composeapp.generated.resources.preference_category_system
import shikiapp.composeapp.generated.resources.preference_language
import shikiapp.composeapp.generated.resources.preference_list_view
import shikiapp.composeapp.generated.resources.preference_start_page
import shikiapp.composeapp.generated.resources.preference_theme

import unnamed.AppLanguages

/**
 * All members are internal, so only screens in this module can pass these lambdas into preference
 * slots.
 */
internal object SettingsScreenComposables {
    /** Each lambda is built once and shared. */
    internal val appViewCategoryTitle: @Composable () -> Unit = { Text(stringResource(Res.string.preference_category_app_view)) }

    internal val startPageTitle: @Composable () -> Unit = { Text(stringResource(Res.string.preference_start_page)) }

    internal val listViewTitle: @Composable () -> Unit = { Text(stringResource(Res.string.preference_list_view)) }

    internal val systemCategoryTitle: @Composable () -> Unit = { Text(stringResource(Res.string.preference_category_system)) }

    /**
     * Title of the theme preference, resolved from resources when composed like the other titles
     * here.
     */
    internal val themeTitle: @Composable () -> Unit = { Text(stringResource(Res.string.preference_theme)) }

    // Language picker row: lists the supported languages by their localized names
    internal val languageItem: @Composable LazyItemScope.() -> Unit = {
        // This is read once per composition, so the summary and the selected value always
        // refer to the same language tag.
        val language = AppLocale.current
        // The title refers to a property declared further down. That works only because it is
        // read inside this lambda body during composition, after the object has finished
        // initializing. Moving it into the initializer itself would read it before it is set.
        ListPreference(
            value = language,
            onValueChange = preferences::setLanguage,
            values = AppLanguages.list,
            title = languageTitle,
            summary = {
                Text(
                    Locale.forLanguageTag(language).getLocalizedName(),
                )
            },
            valueToText = { lang ->
                AnnotatedString(
                    Locale.forLanguageTag(lang).getLocalizedName(),
                )
            },
        )
    }

    /**
     * The language row's ListPreference uses this as its title slot, so this text heads that row.
     * Because the row reads it inside its own lambda, the order of declaration in the object does
     * not matter at runtime.
     */
    internal val languageTitle: @Composable () -> Unit = {
        Text(
            stringResource(Res.string.preference_language),
        )
    }

    /**
     * Title of the cache size preference, looked up from resources during composition.
     */
    internal val cacheSizeTitle: @Composable () -> Unit = {
        Text(stringResource(Res.string.preference_cache_size))
    }
}
