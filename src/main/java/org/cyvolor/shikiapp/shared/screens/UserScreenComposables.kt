/*
 * Holds the icons, texts, spinners and button labels for the user page, its mail panel and the
 * comments sheet as lambdas in one object, so a slot gets the same instance each time its caller
 * recomposes. Icons are drawn by VectorIcon from a drawable resource, and texts come from
 * stringResource, so both are resolved during composition. The receiver type of each lambda
 * decides which slot it fits. Plain lambdas fill title, icon and placeholder slots, and BoxScope
 * fits badge content. RowScope fits button content, LazyItemScope fits a list row, and
 * SubcomposeAsyncImageScope fits the avatar's image slot.
 */
package org.cyvolor.shikiapp.shared.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

import org.cyvolor.shikiapp.shared.ui.templates.VectorIcon
import org.jetbrains.compose.resources.stringResource

import shikiapp.composeapp.generated.resources.Res
import shikiapp.composeapp.generated.resources.text_confirm
import shikiapp.composeapp.generated.resources.text_dismiss
import shikiapp.composeapp.generated.resources.text_enter_message
import shikiapp.composeapp.generated.resources.text_pay_attention
import shikiapp.composeapp.generated.resources.text_sure_to_delete_all_notifications
import shikiapp.composeapp.generated.resources.vector_check
import shikiapp.composeapp.generated.resources.vector_exit_app
import shikiapp.composeapp.generated.resources.vector_mail
import shikiapp.composeapp.generated.resources.vector_send
import shikiapp.composeapp.generated.resources.vector_settings
import shikiapp.composeapp.generated.resources.vector_trash

// Shared stateless composable lambdas used by the user screen.
internal object UserScreenComposables {
  /**
   * Sign-out icon in the user page's top bar. Its button only calls onShowSignOut, so signing out
   * is handled by the caller.
   */
  internal val exitIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_exit_app) }

  /**
   * The BoxScope receiver means only a Box-scoped content slot can take this lambda; it cannot
   * replace the plain mail icon below.
   */
  internal val mailBadgeContent: @Composable BoxScope.() -> Unit =
      { VectorIcon(Res.drawable.vector_mail) }

  /**
   * Settings icon. Its button sends ToggleDialog with BaseDialogState.User.Settings.
   */
  internal val settingsIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_settings) }

  /**
   * Icon of the conversations tab in the mail panel. The notifications tab shows text only.
   */
  internal val mailIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_mail) }

  /**
   * Trash icon on each conversation row. Tapping it only records that row's user as the one to
   * delete, and the confirmation dialog performs the actual delete.
   */
  internal val deleteDialogIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_trash) }

  /**
   * Mark-all-read icon. The notifications list refreshes only when readAll returns true.
   */
  internal val readAllIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_check) }

  /**
   * Uses the same trash drawable as deleteDialogIcon, but this button opens the
   * delete-all-notifications confirmation.
   */
  internal val deleteAllIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_trash) }

  /**
   * Any painter state other than Success, including an error, shows the progress indicator instead
   * of the image. The state is collected with lifecycle awareness, so this slot recomposes when
   * loading finishes and stops collecting while the lifecycle is below STARTED.
   */
  internal val avatarContent: @Composable SubcomposeAsyncImageScope.() -> Unit =
      {
        when (painter.state.collectAsStateWithLifecycle().value) {
          is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
          else -> CircularProgressIndicator()
        }
      }

  /**
   * Spinner row for a lazy list item. The row fills the width so the centered arrangement puts the
   * indicator in the middle of the list, not at its start.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit =
      {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
          // The 16.dp padding keeps the indicator clear of neighbouring items.
          CircularProgressIndicator(Modifier.padding(16.dp))
        }
      }

  /**
   * Placeholder shown while the message box of an open conversation is empty.
   */
  internal val messagePlaceholder: @Composable () -> Unit =
      { Text(text = stringResource(Res.string.text_enter_message)) }

  /**
   * Send icon, used both by the conversation input row and by the comments sheet. In the comments
   * sheet it is replaced by a spinner while a send is in progress.
   */
  internal val sendIcon: @Composable () -> Unit =
      { VectorIcon(Res.drawable.vector_send) }

  /**
   * The RowScope receiver matches button content slots. Each dismiss/confirm pair is a separate
   * value, one per dialog.
   */
  internal val deleteDialogDismiss: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_dismiss)) }

  /**
   * Confirm label for deleting one conversation. Its click handler clears the pending target
   * before it launches the delete.
   */
  internal val deleteDialogConfirm: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_confirm)) }

  internal val dismissButtonContent: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_dismiss)) }

  internal val confirmButtonContent: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_confirm)) }

  /**
   * Title of the delete-all-notifications dialog, shown above deleteAllText.
   */
  internal val deleteAllTitle: @Composable () -> Unit =
      { Text(text = stringResource(Res.string.text_pay_attention)) }

  /**
   * Unlike the other texts, the warning body sets bodyLarge explicitly.
   */
  internal val deleteAllText: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.text_sure_to_delete_all_notifications),
        style = MaterialTheme.typography.bodyLarge)
  }

  /**
   * Cancels delete-all by resetting the confirm flag, so nothing is sent to MailManager.
   */
  internal val deleteAllDismiss: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_dismiss)) }

  /**
   * Confirms delete-all. The handler clears the flag first and then launches deleteAll, and the
   * list refreshes only if deleteAll returns true.
   */
  internal val deleteAllConfirm: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(Res.string.text_confirm)) }
}
