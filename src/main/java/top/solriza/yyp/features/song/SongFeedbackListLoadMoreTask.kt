/*
 * Suspend callable for fetching more of the feedback list: it passes its service, session and all
 * list state holders to loadSongFeedbackList with reset set to false.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private class SongFeedbackListLoadMore(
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
     * Identical to SongFeedbackListRefresh except for the reset flag, so any new parameter of
     * loadSongFeedbackList must be added to both.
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
            reset = false,
        )
    }
}
