/*
 * Reloads the audio list through the view model with ten items per page, the same call as
 * reloadFromListFilters apart from the service parameter name.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun reloadFromListTags(
    listViewModel: AudioContentListViewModel,
    session: AuthSession?,
    audioContentService: AudioContentService,
    query: AudioContentListQuery,
    activeTagSlug: MutableState<String?>,
    activeTagId: MutableState<String?>,
    activeSpeechRate: MutableState<String?>,
) {
    // The current state values are read once, when the query is built.
    listViewModel.reload(
        session = session,
        query = audioContentListCurrentQuery(
            query,
            activeTagSlug,
            activeTagId,
            activeSpeechRate,
        ),
        service = audioContentService,
        pageSize = 10,
    )
}
