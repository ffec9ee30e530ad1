/*
 * Renders the profile tab, choosing what to show from the login response published by
 * ProfileViewModel: a login prompt, a spinner, the user's profile with its comments sheet, or a
 * network error screen with a retry. Every branch routes user actions back through model.onEvent,
 * so the view model's dialog state decides which overlay is open. That dialog state also drives
 * the settings screen, the logout confirmation and whether the shared navigation bar is shown.
 * LoginScreen builds the authorization URL and opens it outside the app.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import io.ktor.http.URLBuilder
import org.cyvolor.shikiapp.shared.di.appConfig
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.showDialogs
import org.cyvolor.shikiapp.shared.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.shared.network.response.LoginResponse
import org.cyvolor.shikiapp.shared.ui.templates.Comments
import org.cyvolor.shikiapp.shared.utils.AUTH_URL
import org.cyvolor.shikiapp.shared.utils.CLIENT_ID
import org.cyvolor.shikiapp.shared.utils.REDIRECT_URI
import org.cyvolor.shikiapp.shared.utils.navigation.LocalBarVisibility
import org.cyvolor.shikiapp.shared.utils.navigation.Screen
import org.cyvolor.shikiapp.shared.utils.rememberVerifiedDomain
import org.cyvolor.shikiapp.shared.utils.ui.ICSettings
import org.cyvolor.shikiapp.shared.utils.ui.rememberCommentListState
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.content_description_reload
import shikiapp.composeapp.generated.resources.content_description_settings_screen
import shikiapp.composeapp.generated.resources.text_add_app_links
import shikiapp.composeapp.generated.resources.text_forward_to_browser
import shikiapp.composeapp.generated.resources.text_identification_failed
import shikiapp.composeapp.generated.resources.text_identification_screen
import shikiapp.composeapp.generated.resources.text_loading
import shikiapp.composeapp.generated.resources.text_login
import shikiapp.composeapp.generated.resources.text_logout
import shikiapp.composeapp.generated.resources.text_no
import shikiapp.composeapp.generated.resources.text_open_settings
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_yes

/**
 * Entry point for the profile tab; onNavigate is passed down unchanged to the profile view and the
 * comments sheet.
 */
@Composable
fun ProfileScreen(onNavigate: (Screen) -> Unit) {
    // Read once per composition and used both for the profile view and for the bar-hiding effect
    // below.
    val visibility = LocalBarVisibility.current
    // The factory lambda runs only when no ProfileViewModel exists yet for the current owner, so
    // recompositions reuse the same instance and its saved state.
    val model = viewModel {
        ProfileViewModel(createSavedStateHandle())
    }
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // Any LoginResponse subtype not matched here falls into the empty else branch and draws
    // nothing, though the settings and logout overlays below still compose.
    when (response) {
        is LoginResponse.NotLogged -> LoginScreen(openSettings = { model.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings)) })
        is LoginResponse.Logging -> LoadingScreen(openSettings = { model.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings)) })
        is LoginResponse.Logged -> with((response as LoginResponse.Logged).user) {
            // Receives the view model's mail manager and sign-out handler directly rather than
            // through onEvent.
            UserView(
                user = this,
                state = state,
                mailManager = model.mailManager,
                onEvent = model::onEvent,
                onNavigate = onNavigate,
                onShowSignOut = model::onShowSignOut,
                visibility = visibility
            )
            // Pages the user's comments and pairs them with the view model's comment event stream.
            val commentState =
                rememberCommentListState(
                    commentFlow = comments.collectAsLazyPagingItems(),
                    commentEvent = model.commentEvent
                )
            // The sheet stays composed while logged in, and its visibility follows the dialog
            // state, so closing it only resets that state to null.
            Comments(
                state = commentState,
                show = state.dialogState is BaseDialogState.Comments,
                isSending = state.isSendingComment,
                onDismissDialog = { model.onEvent(ContentDetailEvent.ToggleDialog(null)) },
                onNavigate = onNavigate,
                onSendComment = { text, checked -> model.onEvent(ContentDetailEvent.SendComment(text, checked)) }
            )
        }

        is LoginResponse.NetworkError -> ErrorScreen(
            reload = model::loadData,
            openSettings = { model.onEvent(ContentDetailEvent.ToggleDialog(BaseDialogState.User.Settings)) }
        )

        else -> {}
    }

    // Copied into locals so the effect below can use them as restart keys.
    val dialog = state.dialogState
    val show = state.showDialogs

    // Restarts whenever either key changes, so the bar tracks every dialog transition.
    LaunchedEffect(dialog, show) {
        // Because && binds tighter than ||, the bar hides when any dialog other than Logout is
        // open or when showDialogs is true; for example Settings hides it, while Logout with show
        // false keeps it visible.
        if (dialog != null && dialog != BaseDialogState.User.Logout || show) {
            visibility.hide()
        } else visibility.show()
    }

    // Always composed, in every login state, and shown or hidden through isVisible; backing out
    // clears the dialog state.
    SettingsScreen(
        isVisible = state.dialogState is BaseDialogState.User.Settings,
        onBack = { model.onEvent(ContentDetailEvent.ToggleDialog(null)) }
    )
    // Only the Logout dialog state shows the confirmation, and confirming calls signOut directly.
    if (state.dialogState is BaseDialogState.User.Logout) DialogLogout(
        onDismiss = { model.onEvent(ContentDetailEvent.ToggleDialog(null)) },
        onConfirm = model::signOut
    )
}

/**
 * Sign-in prompt that sends the user to the authorization page in a browser, provided the app's
 * link domain is verified.
 */
@Composable
private fun LoginScreen(openSettings: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    val domain = rememberVerifiedDomain()

    // Parameters go into encodedParameters, so they are appended without further escaping and must
    // already be URL-safe.
    val authUrl = URLBuilder(AUTH_URL).apply {
        encodedParameters.apply {
            append("client_id", CLIENT_ID)
            append("redirect_uri", REDIRECT_URI)
            append("response_type", "code")
            // Scope names are lowercased and joined with +, which an encoded query reads as a
            // space; two scopes named A and B become a+b.
            append(
                "scope",
                appConfig.authScopes.joinToString("+") { it.name.lowercase() }
            )
        }
    }.buildString()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(Res.string.text_identification_screen)) },
                actions = {
                    IconButton(onClick = openSettings) {
                        Icon(
                            painter = painterResource(ICSettings),
                            contentDescription = stringResource(Res.string.content_description_settings_screen)
                        )
                    }
                }
            )
        }
    ) { padding ->
        if (domain.isVerified)
            // The verified case shows the login button; the top inset from the Scaffold is applied
            // to both the top and the bottom edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = padding.calculateTopPadding()),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.width(240.dp)
                ) {
                    // Hands the prebuilt URL to the platform URI handler, which leaves the app.
                    Button(
                        onClick = { uriHandler.openUri(authUrl) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = stringResource(Res.string.text_login))
                    }

                    Text(
                        text = stringResource(Res.string.text_forward_to_browser),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                }
            }
        else
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Without a verified domain the login button is withheld and the user is asked to
                // open the system settings through domain.open.
                Text(
                    text = stringResource(Res.string.text_pay_attention),
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(Res.string.text_add_app_links),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
                FilledTonalButton(
                    onClick = domain::open
                ) {
                    Text(text = stringResource(Res.string.text_open_settings))
                }
            }
    }
}

/**
 * Placeholder while login is in progress; settings stay reachable from the top bar.
 */
@Composable
private fun LoadingScreen(openSettings: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(Res.string.text_loading)) },
                actions = {
                    IconButton(onClick = openSettings) {
                        Icon(
                            painter = painterResource(ICSettings),
                            contentDescription = stringResource(Res.string.content_description_settings_screen)
                        )
                    }
                }
            )
        }
    ) { paddings ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }
}

/**
 * Shown on a network error; the button calls the view model's loadData to retry.
 */
@Composable
private fun ErrorScreen(reload: () -> Unit, openSettings: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(Res.string.text_identification_failed)) },
                actions = {
                    IconButton(onClick = openSettings) {
                        Icon(
                            painter = painterResource(ICSettings),
                            contentDescription = stringResource(Res.string.content_description_settings_screen)
                        )
                    }
                }
            )
        }
    ) { paddings ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddings),
            contentAlignment = Alignment.Center
        ) {
            FilledTonalButton(onClick = reload) {
                Text(text = stringResource(Res.string.content_description_reload))
            }
        }
    }
}

/**
 * Both an outside tap and the No button call onDismiss, and only Yes calls onConfirm.
 */
@Composable
private fun DialogLogout(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = stringResource(Res.string.text_yes))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(Res.string.text_no))
            }
        },
        text = { Text(text = stringResource(Res.string.text_logout)) }
    )
}
