/*
 * Declares the enums and small value types that both anime query results use. Each enum constant's
 * rawValue equals its own name, and the mappers pass rawValue to name-based lookups such as kindOf
 * and statusOf.
 */
package org.cyvolor.shikiapp.generated.shikiapp

// The schema types of the two anime queries, as the GraphQL code generator would make them:
// enums keep the server's raw value.

enum class AnimeKindEnum(val rawValue: String) {
    tv("tv"), movie("movie"), ova("ova"), ona("ona"), special("special"), tv_special("tv_special"),
    music("music"), pv("pv"), cm("cm")
}

enum class AnimeStatusEnum(val rawValue: String) { anons("anons"), ongoing("ongoing"), released("released") }

enum class AnimeRatingEnum(val rawValue: String) {
    none("none"), g("g"), pg("pg"), pg_13("pg_13"), r("r"), r_plus("r_plus"), rx("rx")
}

enum class AnimeOriginEnum(val rawValue: String) {
    unknown("unknown"), original("original"), manga("manga"), novel("novel"), light_novel("light_novel"),
    visual_novel("visual_novel"), game("game"), other("other")
}

/** In the order of their raw values. */
enum class VideoKindEnum(val rawValue: String) {
    character_trailer("character_trailer"), clip("clip"), cm("cm"), ed("ed"), episode_preview("episode_preview"),
    op("op"), op_ed_clip("op_ed_clip"), other("other"), pv("pv")
}

/**
 * Separate from AnimeStatusEnum: this is the status of the user's own rate.
 */
enum class UserRateStatusEnum(val rawValue: String) {
    planned("planned"), watching("watching"), rewatching("rewatching"), completed("completed"),
    on_hold("on_hold"), dropped("dropped")
}

enum class ExternalLinkKindEnum(val rawValue: String) {
    official_site("official_site"), wikipedia("wikipedia"), myanimelist("myanimelist"), twitter("twitter"),
    other("other")
}

/**
 * date is null when the server has none; it is passed to Formatter.getSeason together with the
 * kind.
 */
data class IncompleteDate(val date: String?)

/**
 * The mappers use mainUrl as the poster and fall back to an empty string when poster is null.
 */
data class Poster(val mainUrl: String, val originalUrl: String)
