/*
 * Builds parts of the playlist detail screen in Compose: a hero item whose play action is a
 * remembered TogglePlaybackAction, a centered title built from the loaded playlist name, an error
 * line, and a pair of dialog buttons. The caller owns the MutableState holders and passes them in.
 * savingState is set by the confirm button before its coroutine runs deletePlaylistAndClose, and
 * while it is true both buttons are disabled. messageState, resultState and savingState are all
 * handed to that coroutine.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Composable
internal fun LazyItemScope.detailHeroItem(detail: ListeningPlaylistDetail, controller: ListeningPlaybackController, playlistUuid: String, detailState: MutableState<ListeningPlaylistDetail?>, scope: CoroutineScope, session: top.solriza.yyp.core.auth.AuthSession) {
    // The play action is rebuilt only when the controller or playlist uuid changes. Other
    // arguments keep the values from when it was built.
    val onPlay = remember(controller, playlistUuid) { TogglePlaybackAction(controller, playlistUuid, detailState, scope, session) }
    ListeningDetailHero(detail = detail, controller = controller, onPlay = onPlay)
}

@Composable
internal fun TitleText(detailState: MutableState<ListeningPlaylistDetail?>) {
    // Before the detail loads, the state is null, so the title falls back to an empty string that
    // is passed into the formatted resource.
    val title = detailState.value?.playlist?.name.orEmpty()
    Text(text = AppStrings.get(R.string.media_ef53d1043db5, title), modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

@Composable
internal fun ErrorText(messageState: MutableState<String>) {
    // A blank message, including the empty string SaveButton sets on each click, emits no Text at
    // all.
    if (messageState.value.isNotBlank()) Text(text = messageState.value, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
}

@Composable
internal fun SaveButton(scope: CoroutineScope, service: ListeningService, session: top.solriza.yyp.core.auth.AuthSession, title: String, controller: ListeningPlaybackController, onSaved: () -> Unit, savingState: MutableState<Boolean>, messageState: MutableState<String>, resultState: MutableState<Boolean>) {
    // savingState is set before the launch, so the button disables at once and a second tap cannot
    // start another run. The trailing Unit makes the lambda return Unit instead of the launched
    // Job. The state holders are not remember keys, so the lambda keeps the ones from when it was
    // built.
    val onClick = remember(scope, service, session, title, controller, onSaved) { { savingState.value = true; messageState.value = ""; scope.launch { deletePlaylistAndClose(service, session, title, controller, onSaved, resultState, messageState, savingState) }; Unit } }
    // While saving, the button shows a small spinner beside a progress label; otherwise its label
    // is drawn in the error color.
    TextButton(enabled = !savingState.value, onClick = onClick) { if (savingState.value) { CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp); Spacer(Modifier.width(8.dp)); Text(AppStrings.get(R.string.media_60793243146e)) } else Text(AppStrings.get(R.string.media_3755f56f2f83), color = MaterialTheme.colorScheme.error) }
}

@Composable
internal fun DismissButton(savingState: MutableState<Boolean>, dialogState: MutableState<Boolean>) {
    // Built once with no keys. It only clears dialogState, and the button is disabled while
    // savingState is true.
    val onClick = remember { { dialogState.value = false } }
    TextButton(enabled = !savingState.value, onClick = onClick, content = textButtonLabelSecond)
}
