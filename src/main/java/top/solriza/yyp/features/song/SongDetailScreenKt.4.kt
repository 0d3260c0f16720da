/*
 * Composables for the song detail notice: a text showing a VipRequired notice's message, and
 * buttons that clear the shared notice state, one of them then running an extra action.
 */
package top.solriza.yyp.features.song

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Notice text and buttons used by SongDetailScreen.
@Composable
private fun NoticeMessageText(
    notice: SongDetailNotice,
) {
    // Callers must pass a VipRequired notice; the cast fails for any other kind.
    val message = (notice as SongDetailNotice.VipRequired).message
    Text(text = message)
}

// Clears the current notice, then runs the given action.
@Composable
private fun NoticeActionButton(
    label: String,
    notice: MutableState<SongDetailNotice?>,
    action: () -> Unit,
) {
    // Clearing comes first, so a new notice set by the action survives.
    TextButton(
        onClick = {
            notice.value = null
            action()
        },
    ) {
        Text(text = label)
    }
}

@Composable
private fun DismissNoticeButton(
    label: String,
    notice: MutableState<SongDetailNotice?>,
) {
    TextButton(onClick = { notice.value = null }) {
        Text(text = label)
    }
}

@Composable
private fun CloseNoticeButton(notice: MutableState<SongDetailNotice?>) {
    // Same as DismissNoticeButton, with a fixed label.
    TextButton(onClick = { notice.value = null }) {
        Text(text = "关闭")
    }
}
