/*
 * Drives ProfileViewModel end to end against the stub server. signIn builds a model from a code
 * taken from the stub's authorize endpoint and waits for Logged, and each test then checks tokens,
 * comments or mail. setUp points the server URL at the stub and signs out first, because stored
 * preferences outlive a single test.
 */
package org.cyvolor.shikiapp

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.network.response.LoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Sign-in, comments and mail through ProfileViewModel against the stub server. */
class ProfileTest {
    @Before
    fun setUp() {
        StubServer.use()
        Api.signOut()
    }

    /**
     * Waits at most 20 s for the first response of type T; a value that is already there counts.
     */
    private suspend inline fun <reified T : LoginResponse> ProfileViewModel.await() =
        withTimeout(20_000) { response.first { it is T } as T }

    /**
     * The "code" entry has the name of Screen.Profile's argument.
     */
    private suspend fun signIn() = ProfileViewModel(SavedStateHandle(mapOf("code" to StubServer.code()))).also {
        it.await<LoginResponse.Logged>()
    }

    @Test
    fun codeSignsInAndSignOutForgetsTokens() = runBlocking {
        val model = signIn()
        assertEquals("Tester", model.await<LoginResponse.Logged>().user.nickname)
        // Sign-in stores the tokens in preferences.
        assertNotNull(preferences.tokens)
        model.signOut()
        assertEquals(LoginResponse.NotLogged, model.response.value)
        assertNull(preferences.tokens)
    }

    @Test
    fun storedTokensWithServerDownGiveNetworkErrorThenReloadRecovers() = runBlocking {
        signIn()
        // Points requests at port 1 on this machine, which the test expects to fail; BASE_URL
        // reads the property on each use, so the change takes effect at once.
        System.setProperty("shikiapp.url", "http://127.0.0.1:1")
        // With no code, the model starts from the stored tokens.
        val model = ProfileViewModel(SavedStateHandle())
        model.await<LoginResponse.NetworkError>()
        StubServer.use()
        // Once the URL is restored, loadData tries again and reaches Logged.
        model.loadData()
        assertEquals("Tester", model.await<LoginResponse.Logged>().user.nickname)
    }

    @Test
    fun sentCommentComesBackFirst() = runBlocking {
        val model = signIn()
        model.onEvent(ContentDetailEvent.SendComment("Sent by a test", false))
        // commentEvent fires once the comment is sent; the user's first page of comments must then
        // begin with it.
        withTimeout(20_000) { model.commentEvent.first() }
        assertEquals("Sent by a test", model.await<LoginResponse.Logged>().user.comments.firstPage().first().text)
    }

    @Test
    fun replyAppearsInItsConversation() = runBlocking {
        val mail = signIn().mailManager
        assertTrue(mail.send(2, "A reply"))
        assertEquals("A reply", mail.conversation(2).firstPage().first().body)
    }

    @Test
    fun deleteAllEmptiesNotificationsAndLowersUnread() = runBlocking {
        val mail = signIn().mailManager
        val unread = mail.unread.value
        assertTrue(mail.deleteAll())
        assertEquals(emptyList<Any>(), mail.notifications.firstPage())
        // Unread must drop; the test does not expect any particular value.
        assertTrue(mail.unread.value < unread)
    }
}
