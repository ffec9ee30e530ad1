/*
 * Models which dialog is open over the profile screen and whether a comment is being sent; a null
 * dialogState means nothing is open.
 */
package org.cyvolor.shikiapp.shared.models.states

/** The dialog or panel that is open over a screen. */
sealed interface BaseDialogState {
    data object Comments : BaseDialogState
    data object Mail : BaseDialogState

    sealed interface User : BaseDialogState {
        data object Settings : User
        data object Logout : User
    }
}

/**
 * Starts with nothing open and no send running; signOut resets the state to this.
 */
data class ProfileState(val dialogState: BaseDialogState? = null, val isSendingComment: Boolean = false)

/** True while the mail panel is shown. */
val ProfileState.showDialogs: Boolean
    get() = dialogState is BaseDialogState.Mail
