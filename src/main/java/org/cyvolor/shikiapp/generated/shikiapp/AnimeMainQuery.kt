/*
 * Holds the typed result of the main anime query: one Anime record with the title's own fields,
 * its media and the user's rate, plus small nested records for the list fields. Nullability
 * follows the response, so episodes and episodesAired are always present while duration, dates and
 * most enums may be missing.
 */
package org.cyvolor.shikiapp.generated.shikiapp

/** The result of the main anime query (the title's own fields, videos and the user's rate). */
class AnimeMainQuery {
    class Data {
        data class Anime(
            val id: String,
            val name: String,
            val russian: String?,
            val url: String,
            val kind: AnimeKindEnum?,
            val rating: AnimeRatingEnum?,
            val score: Double?,
            val status: AnimeStatusEnum?,
            val episodes: Int,
            val episodesAired: Int,
            val duration: Int?,
            val airedOn: IncompleteDate?,
            val releasedOn: IncompleteDate?,
            val nextEpisodeAt: String?,
            val franchise: String?,
            val licenseNameRu: String?,
            val licensors: List<String>?,
            val origin: AnimeOriginEnum?,
            val poster: Poster?,
            val fansubbers: List<String>,
            val fandubbers: List<String>,
            val genres: List<Genre>?,
            val studios: List<Studio>,
            val externalLinks: List<ExternalLink>?,
            val videos: List<Video>,
            val screenshots: List<Screenshot>,
            val descriptionHtml: String?,
            val userRate: UserRate?,
        ) {
            /**
             * Only the Russian genre name is present.
             */
            data class Genre(val russian: String)
            data class Studio(val id: String, val name: String, val imageUrl: String?)
            /**
             * mapper() looks up kind.rawValue in EXTERNAL_LINK_KINDS to get the link's title.
             */
            data class ExternalLink(val kind: ExternalLinkKindEnum, val url: String)
            data class Video(val url: String, val name: String?, val kind: VideoKindEnum, val imageUrl: String)
            data class Screenshot(val originalUrl: String)
            /**
             * The user's own entry for this title: score, status, progress counters and an
             * optional text.
             */
            data class UserRate(
                val id: String,
                val score: Int,
                val status: UserRateStatusEnum,
                val text: String?,
                val episodes: Int,
                val chapters: Int,
                val volumes: Int,
                val rewatches: Int,
            )
        }
    }
}
