/*
 * Turns the server's raw values into display strings: dates, seasons, scores, episode counts and
 * watch statuses. Month names come from the default Locale that AppLocale sets, so they follow the
 * chosen language. convertScore formats two decimals in US style and then strips trailing zeros
 * and a bare point, so 8.0 → "8.00" → "8." → "8".
 */
package org.cyvolor.shikiapp.shared.utils.ui

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.enums.LinkedType
import org.jetbrains.compose.resources.StringResource
import shikiapp.composeapp.generated.resources.*

object Formatter {
    /** An ISO date ("2024-04-05") or date-time as "5 April 2024" (", 10:30" with the time); "" for none. */
    fun convertDate(date: String?, withTime: Boolean): String {
        // Null, empty or blank input gives "" before any parsing.
        if (date.isNullOrBlank()) return ""
        // A time needs an offset, as in "2024-04-05T10:30+03:00", and is shown in that offset, not
        // converted; the date form reads only the first 10 characters.
        return if (withTime) OffsetDateTime.parse(date).format(DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm"))
        else LocalDate.parse(date.take(10)).format(DateTimeFormatter.ofPattern("d MMMM yyyy"))
    }

    /** TV series: the season and year they started ("Spring 2024"); anything else: the year. */
    fun getSeason(date: String?, kind: String?): ResourceText {
        if (date.isNullOrBlank()) return ResourceText.StaticString("")
        val year = date.take(4)
        // Only the raw kind "tv" gets a season; "movie" with "2025-01-01" gives "2025".
        if (kind != "tv") return ResourceText.StaticString(year)
        // Characters 5–6 are the month, so a tv date must include one: "2024-04-05" → 4 → spring,
        // with "2024" as the string's argument.
        val season = when (date.substring(5, 7).toInt()) {
            in 1..3 -> Res.string.season_winter
            in 4..6 -> Res.string.season_spring
            in 7..9 -> Res.string.season_summer
            else -> Res.string.season_fall
        }
        return ResourceText.StringResource(season, listOf(year))
    }

    /** 8.5 → "8.5", 8.0 → "8", 7.456 → "7.46". */
    fun convertScore(score: Double?): String =
        String.format(Locale.US, "%.2f", score ?: 0.0).trimEnd('0').trimEnd('.')

    /** The total, or "?" while it is unknown (0) and the title is not released. */
    fun getFullEpisodes(episodes: Int, status: String? = null): String =
        if (episodes == 0 && status != "released") "?" else episodes.toString()

    fun getNextEpisode(date: String?): String = convertDate(date, true)

    // Any raw status not listed gives text_unknown.
    fun getWatchStatus(rawStatus: String, type: LinkedType): StringResource = when (rawStatus) {
        "planned" -> Res.string.watch_planned
        "watching" -> Res.string.watch_watching
        "rewatching" -> Res.string.watch_rewatching
        "completed" -> Res.string.watch_completed
        "on_hold" -> Res.string.watch_on_hold
        "dropped" -> Res.string.watch_dropped
        else -> Res.string.text_unknown
    }
}
