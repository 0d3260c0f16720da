/*
 * Loads the song feedback list by forwarding the service, the session and every loading, error,
 * paging and item state unchanged to loadSongFeedbackListScreen.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

/** 功能：负责功能：加载点歌反馈列表页相关操作。 */
internal suspend fun loadSongFeedbackListPage(
    service: SongService,
    session: AuthSession,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    hasNext: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    page: MutableIntState,
    items: MutableState<List<SongFeedbackRequestItem>>
) {
    // append = false marks this as the non-appending call of the shared loader, and the states
    // passed are the caller's own objects, not copies.
    loadSongFeedbackListScreen(
        service = service,
        session = session,
        loading = loading,
        errorText = errorText,
        hasNext = hasNext,
        loadingMore = loadingMore,
        page = page,
        items = items,
        append = false
    )
}
