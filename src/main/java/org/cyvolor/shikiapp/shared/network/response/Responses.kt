/*
 * Sealed result types: AsyncData.Success wraps loaded data, and LoginResponse is not logged,
 * logging, logged with a User, or a network error.
 */
package org.cyvolor.shikiapp.shared.network.response

import org.cyvolor.shikiapp.shared.models.ui.User

sealed interface AsyncData<out T> {
    data class Success<T>(val data: T) : AsyncData<T>
}

sealed interface LoginResponse {
    data object NotLogged : LoginResponse
    data object Logging : LoginResponse
    data class Logged(val user: User) : LoginResponse
    data object NetworkError : LoginResponse
}
