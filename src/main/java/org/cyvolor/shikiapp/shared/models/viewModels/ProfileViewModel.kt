/*
 * Drives the profile screen: sign-in, the signed-in user's data and comment sending. loadData runs
 * at construction and moves response through NotLogged and Logging, then to Logged, NotLogged or
 * NetworkError. The screen observes response and state, and commentEvent reports each sent
 * comment. mailManager is assigned during loadData before Logged is published, so it may be read
 * only once response is Logged.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.ProfileState
import org.cyvolor.shikiapp.shared.models.ui.Comment
import org.cyvolor.shikiapp.shared.models.ui.User
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.network.pager
import org.cyvolor.shikiapp.shared.network.response.LoginResponse
import org.cyvolor.shikiapp.shared.utils.ui.Formatter
import androidx.paging.map as mapItems

/**
 * Signs in (stored tokens, or the code of the sign-in redirect in the handle's "code") and loads
 * the user's page.
 */
class ProfileViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    private val _response = MutableStateFlow<LoginResponse>(LoginResponse.NotLogged)
    val response = _response.asStateFlow()

    private val _state = MutableStateFlow(ProfileState())
    val state = _state.asStateFlow()

    /**
     * CONFLATED keeps at most one undelivered event, so several sends while nobody collects show
     * up only once.
     */
    private val _commentEvent = Channel<Unit>(Channel.CONFLATED)

    /** One event each time a comment has been sent. */
    val commentEvent = _commentEvent.receiveAsFlow()

    /** The signed-in user's mail; set before the response turns Logged. */
    lateinit var mailManager: MailManager
        private set

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            val code = savedStateHandle.get<String>("code")
            // With neither stored tokens nor a code there is nothing to try, so no request is
            // made.
            if (preferences.tokens == null && code == null) {
                _response.value = LoginResponse.NotLogged
                return@launch
            }
            _response.value = LoginResponse.Logging
            _response.value = try {
                // The code is used only when no tokens are stored; stored tokens win over a new
                // code.
                if (preferences.tokens == null) code?.let {
                    Api.signIn(it)
                    // The code is removed only after signIn succeeds, so a later loadData does not
                    // send the used code again.
                    savedStateHandle.remove<String>("code")
                }
                val user = Api.whoami()
                // A false result from updateUnread on failure is ignored; sign-in still completes.
                mailManager = MailManager(user.id, viewModelScope).also { it.updateUnread() }
                LoginResponse.Logged(User(user.id, user.nickname, user.avatar, comments(user.id)))
            } catch (e: ClientRequestException) {
                // The server refused the code or the tokens: sign in anew.
                Api.signOut()
                // ClientRequestException comes from a 4xx response, because Api's client sets
                // expectSuccess; by this point the stored tokens are gone.
                LoginResponse.NotLogged
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a dropped connection, keeps the tokens so that
                // loadData can be called again.
                LoginResponse.NetworkError
            }
        }
    }

    /**
     * The raw pages are mapped to UI comments before cachedIn, so the cached pages already hold
     * formatted dates.
     */
    private fun comments(userId: Long) = pager { page -> Api.comments(userId, page) }
        .map { data ->
            data.mapItems { Comment(it.id, it.user.id, it.user.nickname, it.user.avatar, it.body, Formatter.convertDate(it.createdAt, true)) }
        }
        .cachedIn(viewModelScope)

    fun onShowSignOut() = onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Logout))

    fun signOut() {
        Api.signOut()
        // Resetting state also closes any open dialog.
        _state.value = ProfileState()
        _response.value = LoginResponse.NotLogged
    }

    fun onEvent(event: ContentDetailEvent) {
        when (event) {
            is ContentDetailEvent.ToggleDialog -> _state.update { it.copy(dialogState = event.state) }
            is ContentDetailEvent.SendComment -> viewModelScope.launch {
                // Ignored when not signed in; isSendingComment is then left untouched.
                val user = (response.value as? LoginResponse.Logged)?.user ?: return@launch
                _state.update { it.copy(isSendingComment = true) }
                try {
                    Api.sendComment(user.id, event.text, event.isOfftopic)
                    // Sent only after sendComment returns without throwing.
                    _commentEvent.send(Unit)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Not sent: the text stays in the box to send again.
                } finally {
                    // Clears the flag on success, failure and cancellation alike.
                    _state.update { it.copy(isSendingComment = false) }
                }
            }
        }
    }
}
