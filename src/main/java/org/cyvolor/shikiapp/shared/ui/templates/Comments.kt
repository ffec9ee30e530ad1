/*
 * Provides a list helper for paged data and the comments bottom sheet built on top of it.
 * pagedItems adds one row per loaded item to a LazyColumn, then one trailing row that is either a
 * spinner or an empty-list message. Every paged list in the mail panel and in this sheet goes
 * through pagedItems. Comments reads its list, draft text and off-topic flag from CommentListState
 * and writes edits straight back into that state. It hands the text and the flag to onSendComment,
 * while the caller's isSending flag blocks repeated sends.
 */
package org.cyvolor.shikiapp.shared.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.shared.screens.UserScreenComposables
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.ui.CommentListState
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.*

/** The items of a paged list, a spinner row while a page loads, and a word when there are none. */
fun <T : Any> LazyListScope.pagedItems(items: LazyPagingItems<T>, item: @Composable (T) -> Unit) {
    // Reading items[index] tells the paging library which position is shown, and that is what
    // triggers loading further pages. A null entry renders nothing.
    items(items.itemCount) { index -> items[index]?.let { item(it) } }
    // At most one extra row follows the items: a spinner while the first load or the next page is
    // loading. Otherwise the empty text appears when there are no items, for example after a
    // finished load of zero items or a failed one. Prepend loading adds no row.
    if (items.loadState.refresh is LoadState.Loading || items.loadState.append is LoadState.Loading)
        item(content = UserScreenComposables.loadingItem)
    else if (items.itemCount == 0) item {
        Text(stringResource(Res.string.text_empty), Modifier.fillMaxWidth().padding(16.dp), style = MaterialTheme.typography.bodyMedium)
    }
}

/** The sheet of the comments on the user's profile, with a box to write one. */
@Composable
fun Comments(
    state: CommentListState,
    show: Boolean,
    isSending: Boolean,
    onDismissDialog: () -> Unit,
    onNavigate: (Screen) -> Unit,
    onSendComment: (String, Boolean) -> Unit
) {
    // Returning early removes the sheet from composition, so hiding it drops the remembered sheet
    // state instead of animating the sheet closed.
    if (!show) return
    // skipPartiallyExpanded makes the sheet open at full height and never stop halfway.
    ModalBottomSheet(onDismissRequest = onDismissDialog, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(Res.string.text_comments), style = MaterialTheme.typography.titleLarge)
            // weight(1f, fill = false) lets the list take at most the space left by the title, the
            // field and the send row, and shrink to its content when short. listState is held by
            // the caller through CommentListState.
            LazyColumn(Modifier.weight(1f, fill = false), state = state.listState) {
                pagedItems(state.comments) { comment ->
                    ListItem(
                        overlineContent = { Text("${comment.nickname} · ${comment.date}") },
                        headlineContent = { Text(comment.text) },
                        leadingContent = { Avatar(comment.avatar) }
                    )
                }
            }
            // The draft lives in state.text rather than in this composable, and this code never
            // clears it after a send.
            OutlinedTextField(
                value = state.text,
                onValueChange = { state.text = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(Res.string.text_write_comment)) }
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(state.isOfftopic, { state.isOfftopic = it })
                Text(stringResource(Res.string.text_offtopic), Modifier.weight(1f))
                // Enabled only when the text is non-blank and no send is in progress.
                IconButton(
                    onClick = { onSendComment(state.text, state.isOfftopic) },
                    enabled = state.text.isNotBlank() && !isSending,
                    modifier = Modifier.testTag("send_comment")
                ) {
                    // While sending, a 24dp spinner takes the place of the send icon. The shared
                    // sendIcon lambda is called directly here instead of being passed as a slot.
                    if (isSending) CircularProgressIndicator(Modifier.size(24.dp))
                    else UserScreenComposables.sendIcon()
                }
            }
        }
    }
}
