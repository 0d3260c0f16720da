/*
 * Returns a suspend block that runs toggleFavorite with the captured session, service and state
 * holders, so it has to be launched in a coroutine.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import top.solriza.yyp.core.auth.AuthSession

/**
 * session is captured as a value and may be null, so a login change after creation is not seen
 * unless the block is rebuilt.
 */
internal fun toggleFavoriteAction(
    session: AuthSession?,
    onRequireLogin: () -> Unit,
    service: VideoEpisodeService,
    detail: MutableState<VideoEpisodeDetail?>,
    favoriteLoading: MutableState<Boolean>,
    favoriteState: MutableState<VideoEpisodeFavoriteState>,
    noticeText: MutableState<String>,
): suspend CoroutineScope.() -> Unit = {
    toggleFavorite(
        session = session,
        onRequireLogin = onRequireLogin,
        service = service,
        detail = detail,
        favoriteLoading = favoriteLoading,
        favoriteState = favoriteState,
        noticeText = noticeText,
    )
}
