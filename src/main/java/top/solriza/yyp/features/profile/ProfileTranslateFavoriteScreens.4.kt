/*
 * These helpers link the favorite-translation list's controls to its view model and shared Compose
 * state. The delete action clears the selection and resets playback if the target item is
 * previewing or playing. It then asks the model to delete the item and posts a notice only if that
 * fails. The footer and the error card read the current list UI state and send their buttons to
 * the model's loadMore or reload with the session and service.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

// Helpers that build the favorite-translation list's error card, load-more footer,
// delete action and VIP link.
private fun deleteFavoriteAction(
    item: TranslateFavoriteItem,
    model: ProfileTranslateFavoriteListViewModel,
    session: AuthSession,
    service: ProfileService,
    selectedItemState: MutableState<TranslateFavoriteItem?>,
    previewingUuidState: MutableState<String?>,
    playingUuidState: MutableState<String?>,
    playbackProgressState: SnapshotStateMap<String, Float>,
    playbackTokenState: MutableIntState,
    player: RemoteSpeechAudioPlayer,
    previewPositionState: MutableState<String>,
    noticeState: MutableState<TranslateFavoriteNotice?>,
) {
    // The selection is cleared every time, whichever item was selected, before any playback reset
    // or delete request.
    setSelectedItem(selectedItemState, null)
    // Stop any playback that belongs to the item being deleted.
    if (item.uuid == previewingUuid(previewingUuidState) || item.uuid== playingUuid(playingUuidState)) {
        // The reset runs only when the uuid matches the previewing or playing item. For example,
        // deleting item "b" while "a" plays leaves "a" playing.
        resetPlaybackState(
            progress = playbackProgressState,
            playbackToken = playbackTokenState,
            playingUuidState = playingUuidState,
            player = player,
            previewingUuidState = previewingUuidState,
            previewPositionState = previewPositionState,
        )
    }
    // The delete itself is left to the model, and only its error path is handled here. On failure
    // the notice has a fixed title and the error message as its body. Success posts nothing from
    // this function.
    model.deleteFavorite(
        session = session,
        uuid = item.uuid,
        service = service,
        onError = { message ->
            setNotice(noticeState, TranslateFavoriteNotice(AppStrings.get(R.string.shell_72250c5922f2), message))
        },
    )
}

private fun openVipAction(
    onLinkClick: (String) -> Unit,
    noticeState: MutableState<TranslateFavoriteNotice?>,
) {
    // Because the notice is cleared before onLinkClick gets the VIP path, it is dismissed whatever
    // the callback then does.
    setNotice(noticeState, null)
    onLinkClick("/profile/vip")
}

@Composable
private fun profileLoadMoreFooterSlot(
    model: ProfileTranslateFavoriteListViewModel,
    session: AuthSession,
    service: ProfileService,
    listState: State<ProfileTranslateFavoriteListUiState>,
    modifier: Modifier,
) {
    // Each argument reads listState again. Keying remember on model, session and service keeps the
    // same load-more lambda across recompositions until one of those changes.
    ProfileLoadMoreFooter(
        hasNext = getListUiState(listState).hasNext,
        loadingMore = getListUiState(listState).loadingMore,
        errorText = getListUiState(listState).loadMoreError,
        onLoadMore = remember(model, session, service) {
            { model.loadMore(session, service) }
        },
    )
}

@Composable
private fun profileStateCardSlot(
    model: ProfileTranslateFavoriteListViewModel,
    session: AuthSession,
    service: ProfileService,
    listState: State<ProfileTranslateFavoriteListUiState>,
    modifier: Modifier,
) {
    // The caller's modifier gets 16dp horizontal and 14dp vertical padding added. The action
    // button reloads through the model with the same remembered-lambda keys as the footer.
    ProfileStateCard(
        title = AppStrings.get(R.string.shell_483ca0cc20a7),
        message = getListUiState(listState).errorText,
        actionText = AppStrings.get(R.string.shell_e2d53a6d3a6a),
        onAction = remember(model, session, service) {
            { model.reload(session, service) }
        },
        modifier = modifier.padding(horizontal = 16.dp, vertical = 14.dp),
    )
}
