// Stand-in for androidx.paging.compose (collectAsLazyPagingItems, LazyPagingItems), whose desktop
// build no registry here serves: only the members this project calls, on paging-common's
// PagingDataPresenter.
package androidx.paging.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/** The items of a paged flow as Compose state; reading an item near the end loads the next page. */
class LazyPagingItems<T : Any> internal constructor(private val flow: Flow<PagingData<T>>) {
    private val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            items = snapshot().items
        }
    }

    private var items by mutableStateOf(emptyList<T>())

    var loadState by mutableStateOf(
        CombinedLoadStates(
            LoadState.Loading, LoadState.NotLoading(false), LoadState.NotLoading(false),
            LoadStates(LoadState.Loading, LoadState.NotLoading(false), LoadState.NotLoading(false))
        )
    )
        private set

    val itemCount: Int get() = items.size

    /** The item at index; tells the presenter it was seen, so that the next page loads in time. */
    operator fun get(index: Int): T? {
        presenter[index]
        return items.getOrNull(index)
    }

    /**
     * Only refresh is offered here, while the library class also has retry, peek and
     * itemSnapshotList.
     */
    fun refresh() = presenter.refresh()

    internal suspend fun collectPagingData() = flow.collectLatest(presenter::collectFrom)

    internal suspend fun collectLoadState() = presenter.loadStateFlow.filterNotNull().collect { loadState = it }
}

/**
 * Unlike the library version, this takes no coroutine context argument, so both collections always
 * run in the composition's effect scope.
 */
@Composable
fun <T : Any> Flow<PagingData<T>>.collectAsLazyPagingItems(): LazyPagingItems<T> {
    val items = remember(this) { LazyPagingItems(this) }
    LaunchedEffect(items) { items.collectPagingData() }
    LaunchedEffect(items) { items.collectLoadState() }
    return items
}
