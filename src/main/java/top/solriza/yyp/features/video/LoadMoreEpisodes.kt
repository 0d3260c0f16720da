/*
 * Builds the current query from the base query and the active tag and speech-rate state, and asks
 * the view model for the next page of VideoEpisodePageSize items. It calls onRequireLogin only
 * when the result is RequiresLogin.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun loadMoreEpisodes(
    listViewModel: VideoEpisodeListViewModel,
    session: AuthSession?,
    service: VideoEpisodeService,
    onRequireLogin: () -> Unit,
    baseQuery: VideoEpisodeListQuery,
    activeTagSlug: MutableState<String>,
    activeTagId: MutableState<String>,
    activeSpeechRate: MutableState<String>,
) {
    val query = currentQuery(baseQuery, activeTagSlug, activeTagId, activeSpeechRate)
    val result = listViewModel.loadMore(session, query, service, VideoEpisodePageSize)
    if (result == VideoEpisodeListLoadMoreResult.RequiresLogin) {
        onRequireLogin()
    }
}
