/*
 * Defines the display-ready models of the anime details screen: the Anime record and the records
 * it nests. Most fields are preformatted strings or string resources rather than raw numbers, and
 * the list fields reuse BasicContent and Content from the list package. Comments arrive as a
 * paging flow, and favoured and userRate arrive as AsyncData, so those parts load separately from
 * the rest.
 */
package org.cyvolor.shikiapp.shared.models.ui

import androidx.paging.PagingData
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.network.response.AsyncData
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.cyvolor.shikiapp.shared.utils.enums.VideoKind
import org.jetbrains.compose.resources.StringResource

/** One anime as the details screen shows it. */
data class Anime(
    val airedOn: String,
    val characters: List<BasicContent>,
    val characterRoles: List<BasicContent>,
    val chronologyList: List<Content>,
    val comments: Flow<PagingData<Comment>>,
    val description: String,
    val duration: String,
    val episodes: String,
    val fandubbers: List<String>,
    val fansubbers: List<String>,
    val favoured: AsyncData<Boolean>,
    val franchise: String,
    val franchiseMap: List<Franchise>,
    val genres: List<String>?,
    val id: String,
    val kind: StringResource,
    val licenseNameRu: String,
    val licensors: List<String>,
    val externalLinks: List<ExternalLink>,
    val nextEpisode: String,
    val origin: StringResource,
    val persons: List<Content>,
    val personRoles: List<Content>,
    val poster: String,
    val rating: StringResource,
    val related: List<Related>,
    val releasedOn: String,
    val score: String,
    val screenshots: List<String>,
    val similar: List<Content>,
    val statistics: Pair<Statistics?, Statistics?>,
    val status: StringResource,
    val studio: Studio?,
    val title: String,
    val userRate: AsyncData<UserRate?>,
    val url: String,
    val videos: List<Video>,
    val videosMap: Map<VideoKind, List<Video>>
)

/**
 * Holds both the numeric counters and their preformatted strings (fullEpisodes, fullChapters,
 * scoreString), and holds kind both as an enum and as a string resource.
 */
data class UserRate(
    val chapters: Int,
    val animeId: String,
    val createdAt: OffsetDateTime,
    val episodes: Int,
    val episodesAired: Int,
    val fullChapters: String,
    val fullEpisodes: String,
    val id: Long,
    val kind: Kind,
    val kindString: StringResource,
    val poster: String,
    val rewatches: Int,
    val score: Int,
    val scoreString: String,
    val status: String,
    val text: String?,
    val name: String,
    val updatedAt: OffsetDateTime,
    val volumes: Int
)

data class Video(val url: String, val imageUrl: String, val kind: String, val name: String?)

/**
 * list maps each label text to its formatted value; sum is kept beside it as an Int.
 */
data class Statistics(val sum: Int, val list: Map<ResourceText, String>)

data class Studio(val id: String, val name: String, val imageUrl: String)

data class ExternalLink(val url: String, val title: String)

/**
 * Has Content's fields plus relationText; built by Related.mapper, which leaves id, title and
 * poster empty for a relation to a non-anime.
 */
data class Related(
    val id: String,
    val title: String,
    val poster: String,
    val relationText: String,
    val kind: Kind,
    val season: ResourceText,
    val score: String?,
    val status: Status
)

/**
 * Built by Franchise.toMappedList; year is static text, empty when the node has no year.
 */
data class Franchise(val title: String, val poster: String, val kind: Kind, val year: ResourceText)

/**
 * date is already formatted text, made with Formatter.convertDate in ProfileViewModel.
 */
data class Comment(
    val id: Long,
    val userId: Long,
    val nickname: String,
    val avatar: String,
    val text: String,
    val date: String
)
