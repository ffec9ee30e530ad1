/*
 * Renders the signed-in user's page and the mail panel that slides over it. UserView reads its
 * data from the User and the open dialog from ProfileState, and it reports every change as
 * ContentDetailEvent.ToggleDialog, so code outside this file decides which dialog shows. MailPanel
 * keeps its own tab and opened-conversation state and switches between the conversation list, the
 * notification list and a single Conversation. Each list is a paged flow from MailManager
 * collected into LazyPagingItems. A call that changes data runs in a coroutine and refreshes its
 * list only when the call returns true.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.SubcomposeAsyncImage
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.ProfileState
import org.cyvolor.shikiapp.shared.models.ui.User
import org.cyvolor.shikiapp.shared.models.viewModels.MailManager
import org.cyvolor.shikiapp.shared.network.MessageResponse
import org.cyvolor.shikiapp.shared.network.UserBrief
import org.cyvolor.shikiapp.shared.ui.templates.AnimatedDialogScreen
import org.cyvolor.shikiapp.shared.ui.templates.Avatar
import org.cyvolor.shikiapp.shared.ui.templates.pagedItems
import org.cyvolor.shikiapp.shared.utils.navigation.BarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.ui.Formatter
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.*

/** The signed-in user's page: avatar, nickname, the comments button; mail, settings and sign-out above. */
@Composable
fun UserView(
    user: User,
    state: ProfileState,
    mailManager: MailManager,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    onShowSignOut: () -> Unit,
    visibility: BarVisibility
) {
    // The no-argument collectAsStateWithLifecycle overload reads a StateFlow, so the badge
    // recomposes when the count changes, and collection pauses while the lifecycle is below
    // STARTED.
    val unread by mailManager.unread.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(user.nickname) },
                actions = {
                    IconButton(onClick = { onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.Mail)) }) {
                        // The badge shows only for a positive count: a count of 3 shows "3", and 0
                        // shows no badge at all. The icon is a BoxScope lambda because that is the
                        // receiver of BadgedBox's content slot.
                        BadgedBox(badge = { if (unread > 0) Badge { Text("$unread") } }, content = UserScreenComposables.mailBadgeContent)
                    }
                    IconButton(
                        onClick = { onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings)) },
                        content = UserScreenComposables.settingsIcon
                    )
                    IconButton(onClick = onShowSignOut, content = UserScreenComposables.exitIcon)
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The avatar is cropped to a 160dp circle, and avatarContent keeps a spinner in that
            // circle until the image succeeds. A failed load also leaves the spinner in place.
            SubcomposeAsyncImage(
                model = user.avatar,
                contentDescription = user.nickname,
                modifier = Modifier.size(160.dp).clip(CircleShape),
                content = UserScreenComposables.avatarContent
            )
            Text(user.nickname, style = MaterialTheme.typography.headlineMedium)
            // Sends the same ToggleDialog event with Comments. Only the event is sent from here,
            // and the comments sheet is shown by whoever handles ProfileState.
            FilledTonalButton(onClick = { onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.Comments)) }) {
                Text(stringResource(Res.string.text_comments))
            }
        }
    }
    // MailPanel is always composed but visible only while the dialog state is Mail. When no
    // conversation is open, its back action sends ToggleDialog(null).
    MailPanel(mailManager, state.dialogState is BaseDialogState.Mail) { onEvent(ContentDetailEvent.ToggleDialog(null)) }
}

/** Conversations and notifications; back from an open conversation returns to the list. */
@Composable
private fun MailPanel(manager: MailManager, show: Boolean, onBack: () -> Unit) {
    // The selected tab is 0 for conversations and 1 for notifications. MailPanel stays in
    // composition while hidden, so the tab and the opened conversation are kept between openings.
    var tab by remember { mutableStateOf(0) }
    // The conversation partner being viewed, or null when the tab lists are shown. When set, the
    // partner's nickname replaces the mail title.
    var opened by remember { mutableStateOf<UserBrief?>(null) }
    // Back first closes an open conversation and calls onBack only from the lists, so leaving from
    // a conversation takes two presses.
    AnimatedDialogScreen(
        isVisible = show,
        title = opened?.nickname ?: stringResource(Res.string.text_mail),
        onBack = { if (opened != null) opened = null else onBack() }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // Copied to a local val so that the null check can smart-cast, because a delegated var
            // cannot be smart-cast.
            val target = opened
            if (target != null) Conversation(manager, target)
            else {
                PrimaryTabRow(selectedTabIndex = tab) {
                    Tab(tab == 0, { tab = 0 }, text = { Text(stringResource(Res.string.text_dialogs)) }, icon = UserScreenComposables.mailIcon)
                    Tab(tab == 1, { tab = 1 }, text = { Text(stringResource(Res.string.text_notifications)) })
                }
                // Tapping a conversation row sets opened, which replaces the tabs and the list
                // with that Conversation on the next recomposition.
                if (tab == 0) Dialogs(manager) { opened = it } else Notifications(manager)
            }
        }
    }
}

/**
 * Draws one mail row: an overline with the nickname and the converted date, the body cut to three
 * lines, and the avatar at the start. user defaults to the sender, but Dialogs passes the other
 * participant instead.
 */
@Composable
private fun MessageItem(
    message: MessageResponse,
    user: UserBrief = message.from,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null
) = ListItem(
    overlineContent = { Text("${user.nickname} · ${Formatter.convertDate(message.createdAt, true)}") },
    headlineContent = { Text(message.body, maxLines = 3) },
    leadingContent = { Avatar(user.avatar) },
    trailingContent = trailing,
    modifier = modifier
)

@Composable
private fun Dialogs(manager: MailManager, onOpen: (UserBrief) -> Unit) {
    val items = manager.dialogs.collectAsLazyPagingItems()
    val scope = rememberCoroutineScope()
    // The partner whose conversation is waiting for confirmation. A non-null value shows the
    // dialog, and every button and every dismissal set it back to null.
    var deleting by remember { mutableStateOf<UserBrief?>(null) }
    LazyColumn {
        // Rows come through pagedItems, which also appends the spinner or the empty text. Each row
        // opens its conversation on tap and has its own delete button.
        pagedItems(items) { dialog ->
            MessageItem(dialog.message, dialog.targetUser, Modifier.clickable { onOpen(dialog.targetUser) }) {
                IconButton(onClick = { deleting = dialog.targetUser }, content = UserScreenComposables.deleteDialogIcon)
            }
        }
    }
    // target is captured when the dialog is built, so the launched delete still has the id after
    // deleting has been cleared in the confirm handler.
    deleting?.let { target ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            text = { Text(stringResource(Res.string.text_delete_dialog)) },
            dismissButton = { TextButton(onClick = { deleting = null }, content = UserScreenComposables.deleteDialogDismiss) },
            confirmButton = {
                TextButton(onClick = {
                    deleting = null
                    scope.launch { if (manager.deleteConversation(target.id)) items.refresh() }
                }, content = UserScreenComposables.deleteDialogConfirm)
            }
        )
    }
}

@Composable
private fun Conversation(manager: MailManager, target: UserBrief) {
    // The flow is remembered per target, so opening a different user builds a new paged flow,
    // while recomposing with the same user reuses the existing one.
    val messages = remember(target) { manager.conversation(target.id) }.collectAsLazyPagingItems()
    val scope = rememberCoroutineScope()
    // The draft is keyed by target, so it is dropped when a different conversation opens.
    var text by remember(target) { mutableStateOf("") }
    // Loading the conversation marks it read on the server.
    val loaded = messages.loadState.refresh is LoadState.NotLoading
    // The effect restarts whenever loaded flips. A refresh goes to Loading and then back to
    // NotLoading, so updateUnread runs again after each completed refresh, including the refresh
    // that follows a send.
    LaunchedEffect(loaded) { if (loaded) manager.updateUnread() }
    Column {
        // weight(1f) gives the list all the height the input row leaves. reverseLayout anchors the
        // list at the bottom, so item 0 sits just above the input and later items stack upward.
        LazyColumn(Modifier.weight(1f), reverseLayout = true) { pagedItems(messages) { MessageItem(it) } }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = UserScreenComposables.messagePlaceholder)
            // The text is cleared and the list refreshed only when send returns true, so a failed
            // send keeps the draft. Blank text disables the button.
            IconButton(
                onClick = { scope.launch { if (manager.send(target.id, text)) { text = ""; messages.refresh() } } },
                enabled = text.isNotBlank(),
                content = UserScreenComposables.sendIcon
            )
        }
    }
}

@Composable
private fun Notifications(manager: MailManager) {
    val items = manager.notifications.collectAsLazyPagingItems()
    val scope = rememberCoroutineScope()
    var confirm by remember { mutableStateOf(false) }
    // The action row above the list: mark-all-read runs at once, and delete-all first asks for
    // confirmation.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        IconButton(onClick = { scope.launch { if (manager.readAll()) items.refresh() } }, content = UserScreenComposables.readAllIcon)
        IconButton(onClick = { confirm = true }, content = UserScreenComposables.deleteAllIcon)
    }
    LazyColumn { pagedItems(items) { MessageItem(it) } }
    // Shown while confirm is true. Dismissing the dialog or pressing cancel only resets the flag.
    if (confirm) AlertDialog(
        onDismissRequest = { confirm = false },
        title = UserScreenComposables.deleteAllTitle,
        text = UserScreenComposables.deleteAllText,
        dismissButton = { TextButton(onClick = { confirm = false }, content = UserScreenComposables.deleteAllDismiss) },
        confirmButton = {
            TextButton(onClick = {
                confirm = false
                scope.launch { if (manager.deleteAll()) items.refresh() }
            }, content = UserScreenComposables.deleteAllConfirm)
        }
    )
}
