/*
 * Builds the screen-ready Anime model for one title from two GraphQL query results (main and
 * extra), a franchise graph, similar titles, a paged comment flow and a favourite flag. The single
 * create call first prepares a deduplicated, sorted video list, then fills the model field by
 * field. Raw GraphQL enum values are matched case-insensitively against Kind, Status, Origin and
 * Rating names, and a missing or unmatched value falls back to the enum's first entry. Most
 * nullable sources become empty strings or empty lists, while favoured and userRate are wrapped as
 * AsyncData.Success because they arrive already loaded.
 */
package org.cyvolor.shikiapp.shared.models.ui.mappers.dark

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
import org.cyvolor.shikiapp.shared.models.ui.mappers.mapper
import org.cyvolor.shikiapp.shared.models.ui.mappers.toBasicContent
import org.cyvolor.shikiapp.shared.models.ui.mappers.toContent
import org.cyvolor.shikiapp.shared.network.response.AsyncData
import org.cyvolor.shikiapp.shared.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.shared.utils.ROLES_RUSSIAN
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.cyvolor.shikiapp.shared.utils.enums.Origin
import org.cyvolor.shikiapp.shared.utils.enums.Rating
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.cyvolor.shikiapp.shared.utils.enums.VideoKind
import org.cyvolor.shikiapp.shared.utils.fromHtml
import org.cyvolor.shikiapp.shared.utils.ui.Formatter
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_unknown

/**
 * Holds no state, so create can be called from any caller; its only time-dependent values are the
 * OffsetDateTime.now() stamps placed in UserRate.
 */
object AnimeMapper {
    /**
     * The main query supplies header data such as dates, status, videos, poster and user rate, and
     * the extra query supplies roles, chronology, related titles and statistics. Nothing compares
     * main.id with the extra data, so results for two different titles would be merged silently.
     */
    fun create(
        main: AnimeMainQuery.Data.Anime,
        extra: AnimeExtraQuery.Data.Anime,
        franchise: Franchise,
        similar: List<AnimeBasic>,
        comments: Flow<PagingData<Comment>>,
        favoured: Boolean,
    ): Anime {

        val fetchedVideos = main
            .videos
            .distinctBy { item -> item.url }
            .sortedBy { item -> item.kind.rawValue }
            .map { item -> Video(item.url, "https:" + item.imageUrl, item.kind.rawValue, item.name) }

        // characters lists every character role, and characterRoles keeps only those whose rolesRu
        // contains "Main". In the same way, persons lists everyone, and personRoles keeps people
        // with at least one role in ROLES_RUSSIAN. In each statistics Statistics, sum counts every
        // bucket, including zero counts, while list drops zero-count buckets. For example, score
        // counts 10→3, 9→0 and 8→2 give a sum of 5 and list entries only for scores 10 and 8. The
        // title becomes "russian / name" when a Russian title exists. If Status.animeTitle is
        // null, status uses the text_unknown resource. userRate holds null when the user has no
        // rate, and a score of 0 is shown as "-". videosMap puts each video into every VideoKind
        // whose kinds contain the video's kind string, then drops VideoKinds with no videos.
        return Anime(
            airedOn = Formatter.convertDate(main.airedOn?.date, false),
            characters = extra.characterRoles?.map { item -> item.toBasicContent() } ?: emptyList(),
            characterRoles = extra.characterRoles?.filter { item -> item.rolesRu.contains("Main") }?.map { item -> item.toBasicContent() } ?: emptyList(),
            chronologyList = extra.chronology?.map { item ->
                Content(
                    id = item.id,
                    title = (item.russian ?: "").ifEmpty { item.name },
                    poster = item.poster?.mainUrl ?: "",
                    kind = Kind.entries.firstOrNull { i -> i.name.equals(item.kind?.rawValue, true) } ?: Kind.entries.first(),
                    season = Formatter.getSeason(item.airedOn?.date, item.kind?.rawValue),
                    score = item.score?.let { score -> Formatter.convertScore(score) },
                    status = Status.entries.firstOrNull { i -> i.name.equals(item.status?.rawValue, true) } ?: Status.entries.first()
                )
            } ?: emptyList(),
            comments = comments,
            description = main.descriptionHtml.fromHtml(),
            duration = main.duration?.let { duration -> "$duration мин." } ?: "",
            episodes =
                when (Status.entries.firstOrNull { i -> i.name.equals(main.status?.rawValue, true) } ?: Status.entries.first()) {
                    // An ongoing title shows the aired count over the total formatted by
                    // Formatter.getFullEpisodes, so the right side may differ from the raw
                    // episodes number.
                    Status.ONGOING -> "${main.episodesAired} / ${Formatter.getFullEpisodes(main.episodes)}"
                    // A released title shows the total on both sides, so 12 episodes gives "12 /
                    // 12" whatever episodesAired holds. Any other status uses the raw values, so 0
                    // aired of 12 gives "0 / 12".
                    Status.RELEASED -> "${main.episodes} / ${main.episodes}"
                    else -> "${main.episodesAired} / ${main.episodes}"
                },
            fandubbers = main.fandubbers.sorted(),
            fansubbers = main.fansubbers.sorted(),
            favoured = AsyncData.Success(favoured),
            franchise = main.franchise ?: "",
            franchiseMap = franchise.toMappedList(),
            genres = main.genres?.map { item -> item.russian },
            id = main.id,
            kind = (Kind.entries.firstOrNull { item -> item.name.equals(main.kind?.rawValue, true) } ?: Kind.entries.first()).title,
            licenseNameRu = main.licenseNameRu ?: "",
            licensors = main.licensors ?: emptyList(),
            externalLinks = main
                .externalLinks
                ?.filter { item -> item.kind.rawValue in EXTERNAL_LINK_KINDS.keys }
                ?.map { item -> item.mapper() }
                ?: emptyList(),
            nextEpisode = Formatter.getNextEpisode(main.nextEpisodeAt),
            origin = (Origin.entries.firstOrNull { item -> item.name.equals(main.origin?.rawValue, true) } ?: Origin.entries.first()).title,
            persons = extra.personRoles?.map { item -> item.toContent() } ?: emptyList(),
            personRoles = extra.personRoles?.filter { item -> item.rolesRu.any { role -> role in ROLES_RUSSIAN } }?.map { item -> item.toContent() } ?: emptyList(),
            poster = main.poster?.originalUrl ?: "",
            rating = (Rating.entries.firstOrNull { item -> item.name.equals(main.rating?.rawValue, true) } ?: Rating.entries.first()).title,
            related = extra.related?.map { item -> item.mapper() } ?: emptyList(),
            releasedOn = Formatter.convertDate(main.releasedOn?.date, false),
            score = Formatter.convertScore(main.score),
            screenshots = main.screenshots.map { item -> item.originalUrl },
            similar = similar.map { item -> item.toContent() },
            statistics =
                extra.scoresStats
                    ?.let { scoresStats ->
                        Statistics(
                            sum = scoresStats.sumOf { it.count },
                            list =
                                scoresStats
                                    .filter { it.count > 0 }
                                    .associate { item -> ResourceText.StaticString(item.score.toString()) to item.count.toString() },
                        )
                    } to
                extra.statusesStats
                    ?.let { statusesStats ->
                        Statistics(
                            sum = statusesStats.sumOf { it.count },
                            list =
                                statusesStats
                                    .filter { it.count > 0 }
                                    .associate { item -> ResourceText.StringResource(Formatter.getWatchStatus(item.status.rawValue, LinkedType.ANIME)) to item.count.toString() },
                        )
                    },
            status = (Status.entries.firstOrNull { item -> item.name.equals(main.status?.rawValue, true) } ?: Status.entries.first()).animeTitle ?: Res.string.text_unknown,
            studio =
                main.studios
                    .firstOrNull()
                    ?.let { studio ->
                        Studio(
                            id = studio.id,
                            name = studio.name,
                            imageUrl = studio.imageUrl ?: "",
                        )
                    },
            title = if (main.russian != null) "${main.russian} / ${main.name}" else main.name,
            userRate = AsyncData.Success(
                main.userRate
                    ?.let { userRate ->
                        UserRate(
                            userRate.chapters,
                            main.id,
                            OffsetDateTime.now(),
                            userRate.episodes,
                            0,
                            "",
                            Formatter.getFullEpisodes(main.episodes, main.status?.rawValue),
                            userRate.id.toLong(),
                            Kind.entries.firstOrNull { item -> item.name.equals(main.kind?.rawValue, true) } ?: Kind.entries.first(),
                            (Kind.entries.firstOrNull { item -> item.name.equals(main.kind?.rawValue, true) } ?: Kind.entries.first()).title,
                            main.poster?.originalUrl ?: "",
                            userRate.rewatches,
                            userRate.score,
                            if (userRate.score != 0) userRate.score.toString() else "-",
                            userRate.status.rawValue,
                            userRate.text,
                            main.russian ?: main.name,
                            OffsetDateTime.now(),
                            userRate.volumes,
                        )
                    }
            ),
            url = main.url,
            videos = fetchedVideos.take(3),
            videosMap =
                VideoKind
                    .entries
                    .associateWith { kind -> fetchedVideos.filter { it.kind in kind.kinds } }
                    .filter { it.value.isNotEmpty() },
        )
    }
}
