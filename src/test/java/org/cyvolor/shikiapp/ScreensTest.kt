/*
 * Compose UI tests for the settings screen, the whole App and the comment panel, using English
 * texts and the test preference node. Preferences persist between tests, so each test sets the
 * values it relies on before composing. The language test also resets the language and the default
 * Locale afterwards.
 */
package org.cyvolor.shikiapp

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.models.ui.Comment
import org.cyvolor.shikiapp.shared.screens.SettingsScreen
import org.cyvolor.shikiapp.shared.ui.templates.Comments
import org.cyvolor.shikiapp.shared.utils.enums.Theme
import org.cyvolor.shikiapp.shared.utils.ui.CommentListState
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ScreensTest {
    @Test
    fun chosenThemeIsStoredPersistedAndShown() = runComposeUiTest {
        // Starting from SYSTEM makes choosing Dark a real change.
        preferences.setTheme(Theme.SYSTEM)
        setContent { SettingsScreen(isVisible = true, onBack = {}) }
        onNodeWithText("Theme").performClick()
        onNodeWithText("Dark").performClick()
        onNodeWithText("Dark").assertExists()
        // The typed flow sees the choice at once.
        assertEquals(Theme.DARK, runBlocking { preferences.theme.first() })
        val node = java.util.prefs.Preferences.userRoot().node("shikiapp-tests")
        // The node is written later than the flow changes, so the test waits up to 5 s for the
        // stored text to hold the quoted name.
        waitUntil(timeoutMillis = 5_000) { "\"DARK\"" in node.get("preferences", "") }
    }

    @Test
    fun russianInTheLanguageRowSwitchesTheProgramsStrings() = runComposeUiTest {
        // With no tokens stored, the profile page offers sign-in.
        preferences.setTokens(null)
        preferences.setLanguage("en")
        try {
            setContent { App() }
            onNodeWithContentDescription("Settings").performClick()
            onNodeWithText("Language").performClick()
            // Languages are listed by their own names, so Russian appears as Русский.
            onNodeWithText("Русский").performClick()
            // Two texts from the Russian strings must appear, so the switch happens without a
            // restart.
            onNodeWithText("Настройки").assertExists()
            onNodeWithText("Вход").assertExists()
        } finally {
            // AppLocale.provides changed the JVM default, so both the stored tag and the default
            // Locale are reset for later tests.
            preferences.setLanguage("en")
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun commentSendButtonIsOffWhileTheBoxIsEmpty() = runComposeUiTest {
        setContent {
            val comments = flowOf(PagingData.empty<Comment>()).collectAsLazyPagingItems()
            // Built directly, without rememberCommentListState, so no sent-comment events are
            // involved.
            val state = CommentListState(comments, rememberLazyListState())
            Comments(state, show = true, isSending = false, onDismissDialog = {}, onNavigate = {}, onSendComment = { _, _ -> })
        }
        // An empty draft disables sending, and typing "Hi" enables it.
        onNodeWithTag("send_comment").assertIsNotEnabled()
        onNodeWithText("Write a comment").performTextInput("Hi")
        onNodeWithTag("send_comment").assertIsEnabled()
    }
}
