package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * Passes the state holders themselves, not their values, so toggleFavorite reads and writes the
 * current detail, loading flag, favorite state and notice.
 */
internal suspend fun favoriteToggleEffect(
    session: AuthSession,
    onRequireLogin: () -> Unit,
    service: AudioContentService,
    detailDelegate: MutableState<AudioContentDetail?>,
    favoriteLoadingDelegate: MutableState<Boolean>,
    favoriteStateDelegate: MutableState<AudioContentFavoriteState?>,
    noticeTextDelegate: MutableState<String?>
) {
    toggleFavorite(
        session = session,
        onRequireLogin = onRequireLogin,
        service = service,
        detailDelegate = detailDelegate,
        favoriteLoadingDelegate = favoriteLoadingDelegate,
        favoriteStateDelegate = favoriteStateDelegate,
        noticeTextDelegate = noticeTextDelegate
    )
}
