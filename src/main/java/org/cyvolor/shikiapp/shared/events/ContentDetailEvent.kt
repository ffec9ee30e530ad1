/*
 * Defines the events sent to a view model's onEvent: ToggleDialog sets the open dialog and
 * SendComment posts a comment.
 */
package org.cyvolor.shikiapp.shared.events

import org.cyvolor.shikiapp.shared.models.states.BaseDialogState

sealed interface ContentDetailEvent {
    /** Opens the given dialog, or closes the open one with null. */
    data class ToggleDialog(val state: BaseDialogState?) : ContentDetailEvent
    data class SendComment(val text: String, val isOfftopic: Boolean) : ContentDetailEvent
}
