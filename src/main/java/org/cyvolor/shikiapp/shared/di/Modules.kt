/*
 * Holds the app-wide singletons: the preferences store that the UI, the view model and Api all
 * read, and the scope list.
 */
package org.cyvolor.shikiapp.shared.di

import org.cyvolor.shikiapp.shared.utils.data.preferences.AppPreferences

/** The one preferences store; its node is the system property shikiapp.prefs (default "shikiapp"). */
val preferences = AppPreferences(java.util.prefs.Preferences.userRoot().node(System.getProperty("shikiapp.prefs", "shikiapp")))

/** The server's permission scopes. */
enum class AuthScope { USER_RATES, COMMENTS, MESSAGES }

class AppConfig(val authScopes: List<AuthScope>)

/**
 * Requests every AuthScope, in declaration order.
 */
val appConfig = AppConfig(AuthScope.entries)
