/*
 * Enumerations for settings and title data, each entry carrying the string resource shown for it;
 * VideoKind instead groups the server's raw video kind names. Settings are stored by entry name,
 * so a renamed entry loses a stored choice, which then falls back to the default that
 * AppPreferences gives.
 */
package org.cyvolor.shikiapp.shared.utils.enums

import org.jetbrains.compose.resources.StringResource
import shikiapp.composeapp.generated.resources.*

// Entries carry the server's raw values (matched by name, ignoring case); the first entry is the
// fallback for a missing or unknown value.

enum class Menu(val title: StringResource) { NEWS(Res.string.menu_news), PROFILE(Res.string.menu_profile) }

/**
 * COLUMN is the list view used when none is stored.
 */
enum class ListView(val title: StringResource) { COLUMN(Res.string.list_view_column), GRID(Res.string.list_view_grid) }

/**
 * SYSTEM is the theme used when none is stored.
 */
enum class Theme(val title: StringResource) {
    SYSTEM(Res.string.theme_system), LIGHT(Res.string.theme_light), DARK(Res.string.theme_dark)
}

/**
 * MediaListItem shows this title, joined with the season.
 */
enum class Kind(val title: StringResource) {
    TV(Res.string.kind_tv), MOVIE(Res.string.kind_movie), OVA(Res.string.kind_ova), ONA(Res.string.kind_ona),
    SPECIAL(Res.string.kind_special), TV_SPECIAL(Res.string.kind_tv_special), MUSIC(Res.string.kind_music),
    PV(Res.string.kind_pv), CM(Res.string.kind_cm)
}

/** animeTitle is null for the statuses that only manga have. */
enum class Status(val animeTitle: StringResource?) {
    /**
     * Only these three carry a title, so MediaListItem shows no status for PAUSED or DISCONTINUED.
     */
    ANONS(Res.string.status_anons), ONGOING(Res.string.status_ongoing), RELEASED(Res.string.status_released),
    PAUSED(null), DISCONTINUED(null)
}

/**
 * UNKNOWN comes first.
 */
enum class Origin(val title: StringResource) {
    UNKNOWN(Res.string.origin_unknown), ORIGINAL(Res.string.origin_original), MANGA(Res.string.origin_manga),
    NOVEL(Res.string.origin_novel), LIGHT_NOVEL(Res.string.origin_light_novel),
    VISUAL_NOVEL(Res.string.origin_visual_novel), GAME(Res.string.origin_game), OTHER(Res.string.origin_other)
}

/**
 * NONE comes first.
 */
enum class Rating(val title: StringResource) {
    NONE(Res.string.rating_none), G(Res.string.rating_g), PG(Res.string.rating_pg), PG_13(Res.string.rating_pg_13),
    R(Res.string.rating_r), R_PLUS(Res.string.rating_r_plus), RX(Res.string.rating_rx)
}

/** Groups of the server's raw video kinds. */
enum class VideoKind(val kinds: List<String>) {
    /**
     * Each raw kind sits in one group; "pv" and "cm" both count as promo.
     */
    PROMO(listOf("pv", "character_trailer", "cm")),
    OPENING_ENDING(listOf("op", "ed", "op_ed_clip")),
    OTHER(listOf("clip", "episode_preview", "other"))
}

/**
 * Its only value is passed to Formatter.getWatchStatus.
 */
enum class LinkedType { ANIME }
