package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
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
 * The backticked member names break the standard function-naming rule, so that lint check is
 * silenced for this object.
 */
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Each lambda is built once and shared. Its integer key identifies its group, so keys must
     * stay distinct. Passing false marks it untracked, since it captures nothing that can change.
     */
    internal val `lambda$1117633677`: @Composable () -> Unit = composableLambdaInstance(
        1117633677,
        false,
    ) @Composable { Text(stringResource(Res.string.preference_category_app_view)) } as @Composable () -> Unit

    internal val `lambda$1473863370`: @Composable () -> Unit = composableLambdaInstance(
        1473863370,
        false,
    ) @Composable { Text(stringResource(Res.string.preference_start_page)) } as @Composable () -> Unit

    internal val `lambda$999303887`: @Composable () -> Unit = composableLambdaInstance(
        999303887,
        false,
    ) @Composable { Text(stringResource(Res.string.preference_list_view)) } as @Composable () -> Unit

    internal val `lambda$344590198`: @Composable () -> Unit = composableLambdaInstance(
        344590198,
        false,
    ) @Composable { Text(stringResource(Res.string.preference_category_system)) } as @Composable () -> Unit

    internal val `lambda$-916058509`: @Composable () -> Unit = composableLambdaInstance(
        -916058509,
        false,
    ) @Composable { Text(stringResource(Res.string.preference_theme)) } as @Composable () -> Unit

    // Language picker row: lists the supported languages by their localized names
    internal val `lambda$1048355291`: @Composable LazyItemScope.() -> Unit =
        @Composable fun LazyItemScope.() {
            // This is read once per composition, so the summary and the selected value always
            // refer to the same language tag.
            val language = AppLocale.current
            val viewModel = preferences
            // The title refers to a property declared further down. That works only because it is
            // read inside this lambda body during composition, after the object has finished
            // initializing. Moving it into the initializer itself would read it before it is set.
            ListPreference(
                value = language,
                onValueChange = viewModel::setLanguage,
                values = AppLanguages.list,
                title = `lambda$760964818`,
                summary = {
                    val locale = Locale.forLanguageTag(language)
                    Text(
                        locale.getLocalizedName(),
                    )
                },
                valueToText = { lang ->
                    AnnotatedString(
                        Locale.forLanguageTag(lang).getLocalizedName(),
                    )
                },
            )
        }

    internal val `lambda$760964818`: @Composable () -> Unit = composableLambdaInstance(760964818, false) @Composable {
        Text(
            stringResource(Res.string.preference_language),
        )
    } as @Composable () -> Unit

    internal val `lambda$-1856979151`: @Composable () -> Unit = composableLambdaInstance(-1856979151, false) @Composable {
        Text(stringResource(Res.string.preference_cache_size))
    } as @Composable () -> Unit
}
