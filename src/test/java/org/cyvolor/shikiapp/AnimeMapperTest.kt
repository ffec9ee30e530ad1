/*
 * Checks the anime detail mapping by running the same expectations against both AnimeMapper.create
 * and the dark AnimeMapper's create, so the two must agree field by field. main builds the main
 * query's anime from a status and a rate on top of fixed fixtures. extra supplies characters,
 * staff, chronology and score counts. Each test feeds these, an empty franchise and empty flows to
 * a creator, then reads the mapped fields.
 */
package org.cyvolor.shikiapp

import kotlinx.coroutines.flow.emptyFlow
import org.cyvolor.shikiapp.generated.shikiapp.*
import org.cyvolor.shikiapp.generated.shikiapp.AnimeExtraQuery.Data.Anime.*
import org.cyvolor.shikiapp.generated.shikiapp.AnimeMainQuery.Data.Anime.ExternalLink
import org.cyvolor.shikiapp.generated.shikiapp.AnimeMainQuery.Data.Anime.UserRate
import org.cyvolor.shikiapp.generated.shikiapp.AnimeMainQuery.Data.Anime.Video
import org.cyvolor.shikiapp.shared.models.data.Franchise
import org.cyvolor.shikiapp.shared.models.ui.Statistics
import org.cyvolor.shikiapp.shared.models.ui.mappers.AnimeMapper
import org.cyvolor.shikiapp.shared.network.response.AsyncData
import org.cyvolor.shikiapp.shared.utils.ResourceText.StaticString
import org.junit.Assert.assertEquals
import org.junit.Test
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.status_ongoing
import org.cyvolor.shikiapp.shared.models.ui.mappers.dark.AnimeMapper as DarkAnimeMapper

class AnimeMapperTest {
    /**
     * A released title gets 12 total episodes and any other status gets 0, the unknown total that
     * appears as "?".
     */
    private fun main(status: AnimeStatusEnum, rate: UserRate?) = AnimeMainQuery.Data.Anime(
        "1", "Name", null, "/animes/1", AnimeKindEnum.tv, null, 8.25, status,
        if (status == AnimeStatusEnum.released) 12 else 0, 5, 24, IncompleteDate("2024-04-05"), null, null, null, null,
        null, null, null, listOf("b", "a"), emptyList(), null, emptyList(),
        listOf(ExternalLink(ExternalLinkKindEnum.wikipedia, "w"), ExternalLink(ExternalLinkKindEnum.other, "o")),
        listOf(
            Video("u1", null, VideoKindEnum.pv, "//i1"),
            Video("u2", null, VideoKindEnum.op, "//i2"),
            Video("u1", null, VideoKindEnum.cm, "//i3")
        ),
        emptyList(), "<b>Bold</b> &amp; text", rate
    )

    /**
     * Only the Main character and only the staff whose role is in ROLES_RUSSIAN should reach the
     * role lists.
     */
    private val extra = AnimeExtraQuery.Data.Anime(
        listOf(
            CharacterRole(listOf("Main"), CharacterRole.Character("c1", "Hero", null, null)),
            CharacterRole(listOf("Supporting"), CharacterRole.Character("c2", "Friend", null, null))
        ),
        listOf(
            PersonRole(listOf("Режиссёр"), PersonRole.Person("p1", "Director", null, null)),
            PersonRole(listOf("Other"), PersonRole.Person("p2", "Helper", null, null))
        ),
        null,
        listOf(Chronology("2", "Second", "", AnimeKindEnum.movie, IncompleteDate("2025-01-01"), null, null, null)),
        listOf(ScoresStat(10, 4), ScoresStat(9, 0), ScoresStat(8, 2)),
        null
    )

    /**
     * Both creators share one signature, so each test loops over them.
     */
    private val creators = listOf(AnimeMapper::create, DarkAnimeMapper::create)

    @Test
    fun ongoingTitleWithAZeroScoredRate() = creators.forEach { create ->
        val rate = UserRate("7", 0, UserRateStatusEnum.watching, null, 3, 0, 0, 1)
        val anime = create(main(AnimeStatusEnum.ongoing, rate), extra, Franchise(emptyList(), 1), emptyList(), emptyFlow(), true)
        // URL u1 appears twice (pv and cm) but is kept once, with its first image; the op video
        // comes first, and "//" images gain https:.
        assertEquals(listOf("u2" to "https://i2", "u1" to "https://i1"), anime.videos.map { it.url to it.imageUrl })
        // Ongoing with a total of 0, so the total reads "?".
        assertEquals("5 / ?", anime.episodes)
        assertEquals(Res.string.status_ongoing, anime.status)
        // The counts 4 and 2 give a total of 6; the zero count for score 9 is dropped.
        assertEquals(Statistics(6, mapOf(StaticString("10") to "4", StaticString("8") to "2")), anime.statistics.first)
        assertEquals(null, anime.statistics.second)
        // A zero score reads as "-".
        assertEquals("-", (anime.userRate as AsyncData.Success).data!!.scoreString)
        // Every character is in the list, but only the Main one is in the roles.
        assertEquals(listOf("Hero", "Friend") to listOf("Hero"), anime.characters.map { it.title } to anime.characterRoles.map { it.title })
        // Only "Режиссёр" matches ROLES_RUSSIAN, so Helper is left out.
        assertEquals(listOf("Director"), anime.personRoles.map { it.title })
        assertEquals("Second", anime.chronologyList.single().title)
        // The "other" link kind is not in EXTERNAL_LINK_KINDS, so only the Wikipedia link stays.
        assertEquals(listOf("Wikipedia"), anime.externalLinks.map { it.title })
        // The HTML description has its tags dropped and &amp; decoded.
        assertEquals("Bold & text", anime.description)
    }

    @Test
    fun releasedTitleWithoutARate() = creators.forEach { create ->
        val anime = create(main(AnimeStatusEnum.released, null), extra, Franchise(emptyList(), 1), emptyList(), emptyFlow(), false)
        // The released form shows 12 on both sides.
        assertEquals("12 / 12", anime.episodes)
        assertEquals(AsyncData.Success(null), anime.userRate)
        // With false as the last argument, favoured is Success(false).
        assertEquals(AsyncData.Success(false), anime.favoured)
    }
}
