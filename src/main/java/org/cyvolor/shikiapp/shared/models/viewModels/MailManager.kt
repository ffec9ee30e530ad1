/*
 * Wraps the mail calls for one signed-in user. Paged lists come from pager. Every mutating call
 * goes through act, which afterwards refreshes the unread count that the UI observes through
 * unread.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.paging.cachedIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.cyvolor.shikiapp.shared.network.Api
import org.cyvolor.shikiapp.shared.network.pager

/** The signed-in user's mail: conversations, notifications and the unread count. */
class MailManager(private val userId: Long, scope: CoroutineScope) {
    /**
     * Stays 0 until the first act whose call and count fetch both succeed.
     */
    private val _unread = MutableStateFlow(0)
    val unread = _unread.asStateFlow()

    /**
     * cachedIn(scope) shares loaded pages among collectors for as long as scope lives;
     * conversation, by contrast, builds a new uncached pager on each call.
     */
    val dialogs = pager(Api::dialogs).cachedIn(scope)
    val notifications = pager { Api.notifications(userId, it) }.cachedIn(scope)

    /** The messages with one user, newest first; loading them marks them read. */
    fun conversation(targetId: Long) = pager { Api.dialog(targetId, it) }

    /** Runs a call, then refreshes the unread count; false when either failed. */
    private suspend fun act(call: suspend () -> Unit): Boolean = try {
        call()
        // The total of the three counters: 2 messages, 1 news and 3 notifications give 6. A
        // failure keeps the old value.
        _unread.value = Api.unread(userId).run { messages + news + notifications }
        true
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        false
    }

    suspend fun updateUnread() = act {}
    suspend fun send(targetId: Long, text: String) = act { Api.sendMessage(userId, targetId, text) }
    suspend fun deleteConversation(targetId: Long) = act { Api.deleteDialog(targetId) }
    suspend fun readAll() = act { Api.allNotifications("read_all") }
    suspend fun deleteAll() = act { Api.allNotifications("delete_all") }
}
