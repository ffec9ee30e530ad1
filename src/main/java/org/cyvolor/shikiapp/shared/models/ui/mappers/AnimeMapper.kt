/*
 * Builds the UI-facing anime model for one title by merging two GraphQL query results (main and
 * extra) with a franchise graph, a list of similar titles, a paged comment flow and a favourite
 * flag. Raw enum strings from the API are matched case-insensitively against the app's Kind,
 * Status, Origin and Rating entries, and the first entry is used when the value is null or
 * unmatched. Videos are deduplicated and sorted once, then reused both for a short preview and for
 * grouping by VideoKind. Date, score, season and episode text come from Formatter, and the object
 * keeps no state between calls.
 */
package org.cyvolor.shikiapp.shared.models.ui.mappers

import androidx.paging.PagingData
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.generated.shikiapp.AnimeExtraQuery
import org.cyvolor.shikiapp.generated.shikiapp.AnimeMainQuery
import org.cyvolor.shikiapp.shared.models.data.AnimeBasic
import org.cyvolor.shikiapp.shared.models.data.Franchise
import org.cyvolor.shikiapp.shared.models.ui.Anime
import org.cyvolor.shikiapp.shared.models.ui.Comment
import org.cyvolor.shikiapp.shared.models.ui.Statistics
import org.cyvolor.shikiapp.shared.models.ui.Studio
import org.cyvolor.shikiapp.shared.models.ui.UserRate
import org.cyvolor.shikiapp.shared.models.ui.Video
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.network.response.AsyncData
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.Origin
import org.cyvolor.shikiapp.shared.utils.enums.Rating
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.cyvolor.shikiapp.shared.utils.enums.VideoKind
import org.cyvolor.shikiapp.shared.utils.fromHtml
import org.cyvolor.shikiapp.shared.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.shared.utils.ROLES_RUSSIAN
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.ui.Formatter
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_unknown

/**
 * Stateless holder, so create can be called from any thread with no setup or teardown order.
 */
object AnimeMapper {
    /**
     * Wraps favoured and the user's rate in AsyncData.Success so the resulting model starts in a
     * loaded state for both, while comments stay a lazy paging flow collected by the caller.
     */
    fun create(
        main: AnimeMainQuery.Data.Anime,
        extra: AnimeExtraQuery.Data.Anime,
        franchise: Franchise,
        similar: List<AnimeBasic>,
        comments: Flow<PagingData<Comment>>,
        favoured: Boolean
    ): Anime {

        val videos = main
            .videos
            .distinctBy(AnimeMainQuery.Data.Anime.Video::url)
            .sortedBy(AnimeMainQuery.Data.Anime.Video::kind)
            .map { video ->
                Video(
                    url = video.url,
                    imageUrl = "https:${video.imageUrl}",
                    kind = video.kind.rawValue,
                    name = video.name
                )
            }

        // The Status lookup is done separately for episodes and for status, so both must keep the
        // same matching rule. characterRoles is the subset of characters whose Russian roles
        // include "Main", personRoles keeps persons with at least one role in ROLES_RUSSIAN, and
        // title reads "russian / name" when a Russian title exists, otherwise just name.
        return Anime(
            airedOn = Formatter.convertDate(main.airedOn?.date, false),
            characters = extra
                .characterRoles
                .orEmpty()
                .map { it.toBasicContent() },
            characterRoles = extra
                .characterRoles
                .orEmpty()
                .filter { role -> role.rolesRu.contains("Main") }
                .map { it.toBasicContent() },
            chronologyList = extra
                .chronology
                .orEmpty()
                .map { chronology ->
                    Content(
                        id = chronology.id,
                        title = chronology.russian.orEmpty().ifEmpty { chronology.name },
                        poster = chronology.poster?.mainUrl.orEmpty(),
                        kind = Kind
                            .entries
                            .firstOrNull { kind -> kind.name.equals(chronology.kind?.rawValue, true) }
                            ?: Kind.entries.first(),
                        season = Formatter.getSeason(chronology.airedOn?.date, chronology.kind?.rawValue),
                        score = chronology.score?.let { Formatter.convertScore(it) },
                        status = Status.entries.firstOrNull { status ->
                            status.name.equals(chronology.status?.rawValue, true)
                        } ?: Status.entries.first()
                    )
                },
            comments = comments,
            description = fromHtml(main.descriptionHtml),
            duration = main.duration?.let { "$it мин." } ?: "",
            // Aired / total episodes text depends on the release status
            episodes = when (
                Status
                    .entries
                    .firstOrNull { status -> status.name.equals(main.status?.rawValue, true) }
                    ?: Status.entries.first()
            ) {
                // Ongoing titles show aired over the total as Formatter renders it, so an unknown
                // total can be shown in Formatter's own form rather than as a raw value.
                Status.ONGOING -> "${main.episodesAired} / ${Formatter.getFullEpisodes(main.episodes)}"
                // Released titles repeat the total, e.g. 12 episodes gives "12 / 12" whatever
                // episodesAired holds, while the remaining statuses (including the fallback entry)
                // show the raw aired and total values.
                Status.RELEASED -> "${main.episodes} / ${main.episodes}"
                else -> "${main.episodesAired} / ${main.episodes}"
            },
            fandubbers = main.fandubbers.sorted(),
            fansubbers = main.fansubbers.sorted(),
            favoured = AsyncData.Success(favoured),
            franchise = main.franchise.orEmpty(),
            franchiseMap = franchise.toMappedList(),
            genres = main.genres?.map { genre -> genre.russian },
            id = main.id,
            kind = (Kind
                .entries
                .firstOrNull { kind -> kind.name.equals(main.kind?.rawValue, true) }
                ?: Kind.entries.first()).title,
            licenseNameRu = main.licenseNameRu.orEmpty(),
            licensors = main.licensors.orEmpty(),
            externalLinks = (main.externalLinks ?: emptyList())
                .filter { link -> link.kind.rawValue in EXTERNAL_LINK_KINDS.keys }
                .map { it.mapper() },
            nextEpisode = Formatter.getNextEpisode(main.nextEpisodeAt),
            origin = (Origin
                .entries
                .firstOrNull { origin -> origin.name.equals(main.origin?.rawValue, true) }
                ?: Origin.entries.first()).title,
            persons = extra
                .personRoles
                .orEmpty()
                .map { it.toContent() },
            personRoles = extra
                .personRoles
                .orEmpty()
                .filter { role -> role.rolesRu.any { it in ROLES_RUSSIAN } }
                .map { it.toContent() },
            poster = main.poster?.originalUrl.orEmpty(),
            rating = (Rating
                .entries
                .firstOrNull { rating -> rating.name.equals(main.rating?.rawValue, true) }
                ?: Rating.entries.first()).title,
            related = extra
                .related
                .orEmpty()
                .map { it.mapper() },
            releasedOn = Formatter.convertDate(main.releasedOn?.date, false),
            score = Formatter.convertScore(main.score),
            screenshots = main.screenshots.map { it.originalUrl },
            similar = similar.map { anime -> anime.toContent() },
            statistics = Pair(
                extra.scoresStats?.let { stats ->
                    Statistics(
                        stats.sumOf { it.count },
                        stats.filter { it.count > 0 }.associate {
                            // The first half of the pair: the total is the sum of all counts, and
                            // only scores with a nonzero count become entries, e.g. counts 10→3,
                            // 9→0, 8→2 give total 5 and the map "10"→"3", "8"→"2"; associate lets
                            // a later duplicate score overwrite an earlier one.
                            ResourceText.StaticString(it.score.toString()) to "${it.count}"
                        }
                    )
                },
                extra.statusesStats?.let { stats ->
                    Statistics(
                        stats.sumOf { it.count },
                        stats.filter { it.count > 0 }.associate {
                            // The second half of the pair labels counts with a string resource
                            // chosen by Formatter for the watch status under LinkedType.ANIME;
                            // either half is null when the extra query returned no stats of that
                            // kind.
                            ResourceText.StringResource(
                                Formatter.getWatchStatus(it.status.rawValue, LinkedType.ANIME)
                            ) to "${it.count}"
                        }
                    )
                }
            ),
            status = (Status
                .entries
                .firstOrNull { status -> status.name.equals(main.status?.rawValue, true) }
                ?: Status.entries.first()).animeTitle ?: Res.string.text_unknown,
            studio = main.studios.firstOrNull()?.run {
                // Only the first studio is kept; the field is null when the list is empty, and a
                // missing logo becomes an empty string.
                Studio(
                    id = id,
                    name = name,
                    imageUrl = imageUrl.orEmpty()
                )
            },
            title = main.russian?.let { "$it / ${main.name}" } ?: main.name,
            userRate = AsyncData.Success(
                main.userRate?.run {
                    // Built only when the signed-in user has a rate, otherwise the model holds
                    // Success(null). scoreString treats 0 as unrated, so 0 gives "-" and 7 gives
                    // "7". createdAt and updatedAt are the mapping time rather than values from
                    // the rate, episodesAired is fixed at 0 and fullChapters is empty. kind and
                    // kindString use the same case-insensitive lookup with the same first-entry
                    // fallback, so they always agree.
                    UserRate(
                        id = id.toLong(),
                        animeId = main.id,
                        name = main.russian ?: main.name,
                        poster = main.poster?.originalUrl.orEmpty(),
                        score = score,
                        scoreString = (if (score != 0) score else '-').toString(),
                        status = status.rawValue,
                        text = text,
                        episodes = episodes,
                        episodesAired = 0,
                        fullChapters = "",
                        fullEpisodes = Formatter.getFullEpisodes(main.episodes, main.status?.rawValue),
                        volumes = volumes,
                        chapters = chapters,
                        rewatches = rewatches,
                        createdAt = OffsetDateTime.now(),
                        updatedAt = OffsetDateTime.now(),
                        kind = Kind
                            .entries
                            .firstOrNull { kind -> kind.name.equals(main.kind?.rawValue, true) }
                            ?: Kind.entries.first(),
                        kindString = Kind
                            .entries
                            .firstOrNull { kind -> kind.name.equals(main.kind?.rawValue, true) }
                            ?.title ?: Kind.entries.first().title
                    )
                }
            ),
            url = main.url,
            videos = videos.take(3),
            videosMap = VideoKind.entries
                .associateWith { kind -> videos.filter { it.kind in kind.kinds } }
                .filterValues { it.isNotEmpty() }
        )
    }
}
