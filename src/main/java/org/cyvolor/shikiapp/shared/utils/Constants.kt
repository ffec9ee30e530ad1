/*
 * Fixed values for talking to the server and for the settings and detail screens: the server
 * address, the sign-in endpoint and redirect, the cache sizes offered, the link kinds shown and
 * the main staff roles.
 */
package org.cyvolor.shikiapp.shared.utils

/** The server, a setting: the system property shikiapp.url. */
val BASE_URL: String get() = System.getProperty("shikiapp.url", "https://shikimori.one").trimEnd('/')

/**
 * A getter like BASE_URL, so it follows the property when it changes at run time; the trimmed base
 * keeps a single slash before oauth.
 */
val AUTH_URL: String get() = "$BASE_URL/oauth/authorize"

const val CLIENT_ID = "ShikiApp"

/** The system hands this URL, with ?code=…, back to the program as its argument. */
const val REDIRECT_URI = "shikiapp://oauth"

/** Image cache sizes offered, in MB. */
val CACHE_LIST = listOf(64, 128, 256, 512, 1024)

/** The server's external link kinds that are shown, with their titles. */
val EXTERNAL_LINK_KINDS = mapOf(
    "official_site" to "Official site",
    "wikipedia" to "Wikipedia",
    "myanimelist" to "MyAnimeList",
    "twitter" to "Twitter/X"
)

/** The main staff roles, by their Russian names. */
val ROLES_RUSSIAN = listOf("Режиссёр", "Автор оригинала", "Композитор", "Сценарий", "Дизайн персонажей")
