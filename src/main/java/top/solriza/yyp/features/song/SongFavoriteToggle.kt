/*
 * Suspending wrapper that forwards the session, service and state holders unchanged to
 * toggleFavorite; unlike the playback actions, it needs a non-null session.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

suspend fun toggleFavoriteAction(
    session: AuthSession,
    service: SongService,
    detail: MutableState<SongDetail?>,
    favoriteLoading: MutableState<Boolean>,
    notice: MutableState<SongDetailNotice?>,
    favoriteState: MutableState<SongFavoriteState>,
) = toggleFavorite(session, service, detail, favoriteLoading, notice, favoriteState)
