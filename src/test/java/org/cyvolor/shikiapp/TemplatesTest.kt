/*
 * Renders every template item once, clicks each title, and checks both the derived text lines and
 * that each click hands back its own model. The item functions return item content lambdas, which
 * are called here with the lazy item scope and an index.
 */
package org.cyvolor.shikiapp

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.cyvolor.shikiapp.shared.models.ui.Franchise
import org.cyvolor.shikiapp.shared.models.ui.Related
import org.cyvolor.shikiapp.shared.models.ui.list.BasicContent
import org.cyvolor.shikiapp.shared.models.ui.list.Content
import org.cyvolor.shikiapp.shared.ui.templates.*
import org.cyvolor.shikiapp.shared.utils.ResourceText.StaticString
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.Status
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class TemplatesTest {
    @Test
    fun eachItemShowsItsTitleAppliesItsRulesAndNavigates() = runComposeUiTest {
        // The fields that matter: card has an empty relation, row has a relation and a rating of
        // 8.5, and franchise has an empty season.
        val card = Related("1", "Card", "", "", Kind.TV, StaticString("2001"), null, Status.RELEASED)
        val row = Related("2", "Row", "", "Sequel", Kind.ONA, StaticString(""), "8.5", Status.RELEASED)
        val content = Content("3", "Film", "", Kind.MOVIE, StaticString(""), null, Status.ANONS)
        val franchise = Franchise("Saga", "", Kind.OVA, StaticString(""))
        val circle = BasicContent("4", "Circle", "")
        val seasoned = Content("5", "Seasoned", "", Kind.TV, StaticString("Spring 2024"), null, Status.ONGOING)
        val plain = BasicContent("6", "Plain", "")
        // Collects the models in click order.
        val clicked = mutableListOf<Any>()
        setContent {
            Row {
                // Lazy columns compose only the items in view, so the entries are split over two
                // side-by-side columns.
                LazyColumn(Modifier.weight(1f)) {
                    item { RelatedItem(listOf(card), clicked::add)(this, 0) }
                    item { RelatedFullItem(listOf(row), clicked::add)(this, 0) }
                    item { RelatedFullContentItem(listOf(content), clicked::add)(this, 0) }
                }
                LazyColumn(Modifier.weight(1f)) {
                    item { RelatedFullFranchiseItem(listOf(franchise), clicked::add)(this, 0) }
                    item { ProfilesItem(listOf(circle), clicked::add)(this, 0) }
                    // The index picks which of the two entries each item shows.
                    items(2) { ProfilesFullItem(listOf(seasoned, plain), clicked::add)(this, it) }
                }
            }
        }
        // An empty relation falls back to the kind's title; empty seasons are dropped, the year is not.
        onNodeWithText("TV series").assertExists()
        onNodeWithText("Sequel").assertExists()
        onNodeWithText("ONA").assertExists()
        // Status and rating share one line, as in MediaListItem.
        onNodeWithText("Released · ★ 8.5").assertExists()
        onNodeWithText("Movie").assertExists()
        // An empty season still adds the separator after OVA.
        onNodeWithText("OVA · ").assertExists()
        onNodeWithText("Spring 2024").assertExists()
        // The titles are clicked in the same order as the expected list below.
        listOf("Card", "Row", "Film", "Saga", "Circle", "Seasoned", "Plain").forEach { onNodeWithText(it).performClick() }
        assertEquals(listOf(card, row, content, franchise, circle, seasoned, plain), clicked)
    }
}
