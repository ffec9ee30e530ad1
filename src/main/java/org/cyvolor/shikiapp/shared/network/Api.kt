/*
 * Talks to the server over HTTP with one Ktor client and provides the paging helper that the view
 * models use. Request paths are relative to BASE_URL. Every token change, whether from sign-in or
 * refresh, goes through token, which stores the new pair in preferences. The @Serializable classes
 * are the JSON shapes decoded from responses, with snake_case names mapped by @SerialName, and
 * pager turns any page-numbered call into a PagingData flow.
 */
package org.cyvolor.shikiapp.shared.network

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.cyvolor.shikiapp.BuildConfig
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.utils.BASE_URL
import org.cyvolor.shikiapp.shared.utils.CLIENT_ID
import org.cyvolor.shikiapp.shared.utils.REDIRECT_URI

@Serializable
data class Tokens(@SerialName("access_token") val accessToken: String, @SerialName("refresh_token") val refreshToken: String)

@Serializable
data class UserBrief(val id: Long, val nickname: String, val avatar: String)

@Serializable
data class CommentResponse(val id: Long, val body: String, @SerialName("created_at") val createdAt: String, val user: UserBrief)

@Serializable
data class MessageResponse(
    val id: Long,
    val kind: String,
    val read: Boolean,
    val body: String,
    @SerialName("created_at") val createdAt: String,
    val from: UserBrief,
    val to: UserBrief
)

@Serializable
data class DialogResponse(@SerialName("target_user") val targetUser: UserBrief, val message: MessageResponse)

/**
 * MailManager sums the three counters into its unread count.
 */
@Serializable
data class UnreadResponse(val messages: Int, val news: Int, val notifications: Int)

/**
 * Used both as the limit sent with each page request and as the last-page test in pager.
 */
const val PAGE_SIZE = 20

/** The server's REST and OAuth calls; /api calls carry the stored bearer token, refreshed when it expires. */
object Api {
    private val client = HttpClient(CIO) {
        // Non-2xx responses throw, and 4xx responses throw as ClientRequestException, which
        // ProfileViewModel treats as refused credentials.
        expectSuccess = true
        // Response fields without a matching property are skipped instead of failing the decoding.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        install(UserAgent) { agent = BuildConfig.USER_AGENT }
        install(Auth) {
            bearer {
                // When no tokens are stored this yields null, and requests go out without an
                // Authorization header. The provider keeps loaded tokens in memory, which is why
                // signIn and signOut call clearToken.
                loadTokens { preferences.tokens?.let { BearerTokens(it.accessToken, it.refreshToken) } }
                // Runs after a 401 and trades the old refresh token for a new pair, which token
                // stores; with no old refresh token it returns null and the request is not
                // retried.
                refreshTokens {
                    oldTokens?.refreshToken?.let { token("grant_type" to "refresh_token", "refresh_token" to it) }
                        ?.let { BearerTokens(it.accessToken, it.refreshToken) }
                }
                // The header is sent up front only when a path segment equals api, so oauth/token
                // requests go out without it.
                sendWithoutRequest { "api" in it.url.pathSegments }
            }
        }
        // The trailing slash makes relative paths append, so api/users/whoami resolves to
        // BASE_URL/api/users/whoami.
        defaultRequest { url("$BASE_URL/") }
    }

    /**
     * Posts a form with client_id plus the given grant fields, decodes the pair and stores it
     * before returning; a failure throws before anything is stored.
     */
    private suspend fun token(vararg params: Pair<String, String>): Tokens {
        val tokens = client.submitForm("oauth/token", parameters {
            append("client_id", CLIENT_ID)
            params.forEach { (key, value) -> append(key, value) }
        }).body<Tokens>()
        preferences.setTokens(tokens)
        return tokens
    }

    /** Exchanges the code of the sign-in redirect for tokens and stores them. */
    suspend fun signIn(code: String) {
        token("grant_type" to "authorization_code", "code" to code, "redirect_uri" to REDIRECT_URI)
        // Drops the cached tokens so the next call loads the pair just stored.
        client.authProvider<BearerAuthProvider>()?.clearToken()
    }

    fun signOut() {
        preferences.setTokens(null)
        // For the same reason: without clearing, the removed tokens would still be sent from
        // memory.
        client.authProvider<BearerAuthProvider>()?.clearToken()
    }

    private fun HttpRequestBuilder.page(page: Int) {
        // Page 3 adds ?page=3&limit=20.
        parameter("page", page)
        parameter("limit", PAGE_SIZE)
    }

    private fun HttpRequestBuilder.json(body: JsonObject) {
        // Setting the content type makes ContentNegotiation serialize the JsonObject body as JSON.
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    suspend fun whoami(): UserBrief = client.get("api/users/whoami").body()

    suspend fun comments(userId: Long, page: Int): List<CommentResponse> = client.get("api/comments") {
        parameter("commentable_id", userId)
        // Selects comments attached to a user's profile by the User commentable type and the
        // user's id.
        parameter("commentable_type", "User")
        page(page)
    }.body()

    suspend fun sendComment(userId: Long, text: String, isOfftopic: Boolean) {
        client.post("api/comments") {
            json(buildJsonObject {
                putJsonObject("comment") {
                    put("body", text)
                    put("commentable_id", userId)
                    put("commentable_type", "User")
                    put("is_offtopic", isOfftopic)
                }
            })
        }
    }

    suspend fun unread(userId: Long): UnreadResponse = client.get("api/users/$userId/unread_messages").body()

    suspend fun dialogs(page: Int): List<DialogResponse> = client.get("api/dialogs") { page(page) }.body()

    suspend fun dialog(targetId: Long, page: Int): List<MessageResponse> =
        client.get("api/dialogs/$targetId") { page(page) }.body()

    suspend fun deleteDialog(targetId: Long) {
        client.delete("api/dialogs/$targetId")
    }

    suspend fun sendMessage(fromId: Long, toId: Long, text: String) {
        client.post("api/messages") {
            json(buildJsonObject {
                putJsonObject("message") {
                    put("body", text)
                    put("from_id", fromId)
                    put("to_id", toId)
                    put("kind", "Private")
                }
            })
        }
    }

    suspend fun notifications(userId: Long, page: Int): List<MessageResponse> =
        client.get("api/users/$userId/messages") {
            parameter("type", "notifications")
            page(page)
        }.body()

    /** action: read_all or delete_all, on the notifications. */
    suspend fun allNotifications(action: String) {
        // action becomes the last path segment, as in api/messages/read_all, and the body is
        // {"type": "notifications"}.
        client.post("api/messages/$action") { json(buildJsonObject { put("type", "notifications") }) }
    }
}

/** Pages of a call that takes a 1-based page number; a page shorter than PAGE_SIZE is the last. */
fun <T : Any> pager(load: suspend (page: Int) -> List<T>): Flow<PagingData<T>> =
    Pager(PagingConfig(PAGE_SIZE, initialLoadSize = PAGE_SIZE)) {
        object : PagingSource<Int, T>() {
            /**
             * There is no refresh key, so a refresh always restarts from page 1.
             */
            override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
                // The first load has no key and starts at page 1.
                val page = params.key ?: 1
                return try {
                    val items = load(page)
                    // There is no previous page; a full page of 20 leads to page + 1, and a
                    // shorter page ends the list. When the total is a multiple of 20, one more
                    // request returns an empty page, which ends it.
                    LoadResult.Page(items, null, if (items.size < PAGE_SIZE) null else page + 1)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Failures become LoadResult.Error, so Paging reports a load error instead of
                    // crashing; cancellation is rethrown above.
                    LoadResult.Error(e)
                }
            }
        }
    }.flow
