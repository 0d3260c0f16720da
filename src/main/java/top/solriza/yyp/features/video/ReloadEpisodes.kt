/*
 * Rebuilds the query from the base query and the active tag and speech-rate state, then has the
 * view model reload with VideoEpisodePageSize per page. Unlike loadMoreEpisodes, it does not check
 * the result.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun reloadEpisodes(
    listViewModel: VideoEpisodeListViewModel,
    session: AuthSession?,
    service: VideoEpisodeService,
    baseQuery: VideoEpisodeListQuery,
    activeTagSlug: MutableState<String>,
    activeTagId: MutableState<String>,
    activeSpeechRate: MutableState<String>,
) {
    val query = currentQuery(baseQuery, activeTagSlug, activeTagId, activeSpeechRate)
    listViewModel.reload(session, query, service, VideoEpisodePageSize)
}
