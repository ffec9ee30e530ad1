/*
 * Keeps what the comment panel needs across recompositions: the paged comments, the scroll
 * position, the draft text and its offtopic flag. rememberCommentListState ties this state to a
 * flow of sent-comment events.
 */
package org.cyvolor.shikiapp.shared.utils.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.shared.models.ui.Comment

/** The comment list and the comment being written. */
class CommentListState(val comments: LazyPagingItems<Comment>, val listState: LazyListState) {
    var text by mutableStateOf("")
    var isOfftopic by mutableStateOf(false)
}

/** On each sent-comment event the box empties and the list reloads from its newest comment. */
@Composable
fun rememberCommentListState(commentFlow: LazyPagingItems<Comment>, commentEvent: Flow<Unit>): CommentListState {
    val listState = rememberLazyListState()
    // New paging items build a new state, dropping the draft; listState is remembered apart, so
    // the scroll position carries over.
    val state = remember(commentFlow) { CommentListState(commentFlow, listState) }
    // Collecting restarts whenever the state or the event flow is replaced.
    LaunchedEffect(state, commentEvent) {
        commentEvent.collect {
            state.text = ""
            state.isOfftopic = false
            // Reloads from the first page, where the sent comment comes back first; scrolling to
            // item 0 then brings it into view.
            commentFlow.refresh()
            listState.scrollToItem(0)
        }
    }
    return state
}
