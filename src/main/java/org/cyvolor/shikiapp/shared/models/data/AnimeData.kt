/*
 * Defines REST response models decoded with kotlinx.serialization: a short anime and a franchise
 * graph. Franchise.toMappedList turns the graph's nodes into UI franchise items ordered by release
 * date.
 */
package org.cyvolor.shikiapp.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.shared.models.ui.mappers.kindOf
import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.models.ui.Franchise as FranchiseItem

/** A short anime as the REST lists give it. */
@Serializable
data class AnimeBasic(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val image: Image,
    val kind: String? = null,
    val score: String? = null,
    val status: String? = null,
    @SerialName("aired_on") val airedOn: String? = null
) {
    /**
     * AnimeBasic.toContent uses original as the poster URL.
     */
    @Serializable
    data class Image(val original: String)
}

/** The franchise graph of an anime: its titles (nodes), each with its release date. */
@Serializable
data class Franchise(val nodes: List<Node>, @SerialName("current_id") val currentId: Long) {
    /**
     * date is the sort key of toMappedList, and sortedBy is stable, so nodes with equal dates keep
     * their order; a null year becomes empty text and an unknown kind becomes the first Kind
     * entry.
     */
    @Serializable
    data class Node(
        val id: Long,
        val date: Long,
        val name: String,
        @SerialName("image_url") val imageUrl: String,
        val year: Int? = null,
        val kind: String? = null
    )

    /** The titles in release order. */
    fun toMappedList(): List<FranchiseItem> = nodes.sortedBy(Node::date).map { node ->
        FranchiseItem(
            title = node.name,
            poster = node.imageUrl,
            kind = kindOf(node.kind),
            year = ResourceText.StaticString(node.year?.toString().orEmpty())
        )
    }
}
