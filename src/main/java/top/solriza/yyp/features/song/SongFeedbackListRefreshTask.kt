/*
 * Suspend callable for reloading the feedback list: it forwards its service, session and list
 * state holders to loadSongFeedbackList with reset set to true.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private class SongFeedbackListRefresh(
    private val service: SongService,
    private val session: AuthSession,
    private val loading: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val hasNext: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val page: MutableIntState,
    private val items: MutableState<List<SongFeedbackRequestItem>>,
) {
    /**
     * The reset flag is the only difference from SongFeedbackListLoadMore; keep both argument
     * lists in step with loadSongFeedbackList.
     */
    suspend operator fun invoke() {
        loadSongFeedbackList(
            service = service,
            session = session,
            loading = loading,
            errorText = errorText,
            hasNext = hasNext,
            loadingMore = loadingMore,
            page = page,
            items = items,
            reset = true,
        )
    }
}
