/*
 * Maps query results and REST models to the UI list types. kindOf and statusOf turn raw strings
 * into enums with a fallback, and title picks the display name. Every mapper replaces a missing
 * poster or name with an empty string rather than null.
 */
package org.cyvolor.shikiapp.shared.models.ui.mappers

import org.cyvolor.shikiapp.generated.shikiapp.AnimeExtraQuery
import org.cyvolor.shikiapp.generated.shikiapp.AnimeMainQuery
import org.cyvolor.shikiapp.shared.models.data.AnimeBasic
import org.cyvolor.shikiapp.shared.models.ui.ExternalLink
import org.cyvolor.shikiapp.shared.models.ui.Related
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.utils.EXTERNAL_LINK_KINDS
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.cyvolor.shikiapp.shared.utils.ui.Formatter

/** The Kind of a raw value, the first entry for a missing or unknown one. */
internal fun kindOf(raw: String?) = Kind.entries.firstOrNull { it.name.equals(raw, true) } ?: Kind.entries.first()

/**
 * Follows the same rule as kindOf, applied to Status: a case-insensitive name match, and the first
 * entry on null or no match.
 */
internal fun statusOf(raw: String?) = Status.entries.firstOrNull { it.name.equals(raw, true) } ?: Status.entries.first()

/**
 * Returns russian when it is non-empty, otherwise name; null and "" both give name.
 */
private fun title(russian: String?, name: String) = russian.orEmpty().ifEmpty { name }

fun AnimeExtraQuery.Data.Anime.CharacterRole.toBasicContent() = with(character) {
    BasicContent(id, title(russian, name), poster?.mainUrl.orEmpty())
}

/** A person, with their roles in the season slot. */
fun AnimeExtraQuery.Data.Anime.PersonRole.toContent() = with(person) {
    // joinToString uses ", " as the separator, so roles A and B become "A, B"; kind and status
    // take the first entries and score is null.
    Content(
        id = id,
        title = title(russian, name),
        poster = poster?.mainUrl.orEmpty(),
        kind = Kind.entries.first(),
        season = ResourceText.StaticString(rolesRu.joinToString()),
        score = null,
        status = Status.entries.first()
    )
}

/**
 * score arrives as a string; text that is not a number gives a null score instead of failing.
 */
fun AnimeBasic.toContent() = Content(
    id = id.toString(),
    title = title(russian, name),
    poster = image.original,
    kind = kindOf(kind),
    season = Formatter.getSeason(airedOn, kind),
    score = score?.toDoubleOrNull()?.let(Formatter::convertScore),
    status = statusOf(status)
)

/**
 * getValue throws NoSuchElementException when kind's raw value has no entry in
 * EXTERNAL_LINK_KINDS.
 */
fun AnimeMainQuery.Data.Anime.ExternalLink.mapper() = ExternalLink(url, EXTERNAL_LINK_KINDS.getValue(kind.rawValue))

/** A related anime; relations to other kinds of titles (anime is null) give an empty one. */
fun AnimeExtraQuery.Data.Anime.Related.mapper() = Related(
    id = anime?.id.orEmpty(),
    title = anime?.let { title(it.russian, it.name) }.orEmpty(),
    poster = anime?.poster?.mainUrl.orEmpty(),
    relationText = relationText,
    kind = kindOf(anime?.kind?.rawValue),
    season = Formatter.getSeason(anime?.airedOn?.date, anime?.kind?.rawValue),
    score = anime?.score?.let(Formatter::convertScore),
    status = statusOf(anime?.status?.rawValue)
)
