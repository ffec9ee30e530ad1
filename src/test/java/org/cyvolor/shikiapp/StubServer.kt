/*
 * Test helpers for a local stub server and for reading paged flows outside Compose.
 */
package org.cyvolor.shikiapp

import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import java.net.HttpURLConnection
import java.net.URI
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** stubs/server.js on a free port, started once for the test run; shikiapp.url points at it. */
object StubServer {
    /**
     * Started on first use only, once per test JVM; the argument 0 asks for a free port, which is
     * read back from the first output line after "listening on ".
     */
    val url: String by lazy {
        val process = ProcessBuilder("node", "stubs/server.js", "0").start()
        // The shutdown hook ends the node process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
    }

    /**
     * BASE_URL reads this property on every access, so requests go to the stub from here on.
     */
    fun use() = System.setProperty("shikiapp.url", url)

    /** A sign-in code, as the authorize page's redirect carries it. */
    fun code(): String {
        val connection = URI("$url/oauth/authorize?client_id=test&redirect_uri=app://oauth&response_type=code")
            .toURL().openConnection() as HttpURLConnection
        // The code rides in the redirect's Location header, so the redirect must not be followed.
        connection.instanceFollowRedirects = false
        // Everything after code= is taken, so the stub must put the code last.
        return connection.getHeaderField("Location").substringAfter("code=")
    }
}

/** The items of the first page of a paged flow. */
suspend fun <T : Any> Flow<PagingData<T>>.firstPage(): List<T> = coroutineScope {
    // Events are ignored; only the snapshot is read.
    val presenter = object : PagingDataPresenter<T>(coroutineContext) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) = Unit
    }
    // collectLatest hands each PagingData to the presenter.
    val job = launch { collectLatest(presenter::collectFrom) }
    // The load state starts as null, hence ?.; this waits until the first load has finished.
    presenter.loadStateFlow.first { it?.refresh is LoadState.NotLoading }
    // Without the cancel, coroutineScope would keep waiting for the collection while the flow
    // stays open.
    job.cancel()
    presenter.snapshot().items
}
