/*
 * Defines the list item types: BasicContent holds id, title and poster, and Content adds kind,
 * season, score and status; BasicContent is open so Content can extend it.
 */
package org.cyvolor.shikiapp.shared.models.ui.list

import org.cyvolor.shikiapp.shared.utils.ResourceText
import org.cyvolor.shikiapp.shared.utils.enums.Kind
import org.cyvolor.shikiapp.shared.utils.enums.Status

open class BasicContent(val id: String, val title: String, val poster: String)

class Content(
    id: String,
    title: String,
    poster: String,
    val kind: Kind,
    val season: ResourceText,
    val score: String?,
    val status: Status
) : BasicContent(id, title, poster)
