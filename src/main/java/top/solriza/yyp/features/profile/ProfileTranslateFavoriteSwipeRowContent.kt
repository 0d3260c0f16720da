/*
 * Derives one favorite row's status flags from shared list and playback state, then builds its
 * speak, copy and delete callbacks for ProfileTranslateFavoriteSwipeRow. Reading those states here
 * recomposes the row whenever they change. Deleting only stages the item in pendingDelete.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.features.translate.TranslatePlaybackSettings
import top.solriza.yyp.features.translate.TranslateService

@Composable
private fun ProfileTranslateFavoriteSwipeRowContent(
    item: TranslateFavoriteItem,
    player: RemoteSpeechAudioPlayer,
    session: AuthSession?,
    isVip: MutableState<Boolean>,
    scope: CoroutineScope,
    service: TranslateService,
    manager: ClipboardManager,
    appToast: AppToastHostState,
    uiState: State<ProfileTranslateFavoriteListUiState>,
    synthesizingUuid: MutableState<String>,
    playingUuid: MutableState<String>,
    audioUrlCache: SnapshotStateMap<String, String>,
    notice: MutableState<TranslateFavoriteNotice?>,
    playingAudioKey: MutableState<String>,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    playbackGeneration: MutableIntState,
    pendingDelete: MutableState<TranslateFavoriteItem?>,
    modifier: Modifier
) {
    // Only the row whose uuid matches shows as deleting; a different deletingUuid gives false.
    val isDeleting = uiState.value.deletingUuid == item.uuid
    val isSynthesizing = synthesizingUuid.value == item.uuid
    val isPlaying = playingUuid.value == item.uuid
    // Another item is currently being synthesized
    val isBusy = synthesizingUuid.value.isNotBlank() &&
        synthesizingUuid.value != item.uuid
    // The lambda is cached per item and service objects. Holders such as notice and audioUrlCache
    // are not keys, so the lambda keeps the instances from when it was first remembered.
    val speakHandler = remember(player, session, isVip, scope, service, item) {
        {
            play(
                audioUrlCache,
                scope,
                notice,
                playingUuid,
                player,
                playingAudioKey,
                session,
                playbackSettings,
                isVip,
                playbackGeneration,
                service,
                synthesizingUuid,
                item
            )
        }
    }
    // notice is captured without being a key, like the holders in speakHandler.
    val copyHandler = remember(manager, appToast, item) {
        { copyResult(manager, appToast, notice, item) }
    }
    // A repeat tap before pendingDelete is cleared just writes the same item again.
    val deleteHandler = remember(item) {
        { pendingDelete.value = item }
    }
    // The arguments are positional. The four Boolean flags share a type, so reordering them
    // compiles but mislabels the row.
    ProfileTranslateFavoriteSwipeRow(
        modifier,
        item,
        isDeleting,
        isSynthesizing,
        isPlaying,
        isBusy,
        speakHandler,
        copyHandler,
        deleteHandler
    )
}
