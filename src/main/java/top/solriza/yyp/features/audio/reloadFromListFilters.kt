/*
 * Reloads the audio list through the view model with ten items per page.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun reloadFromListFilters(
    listViewModel: AudioContentListViewModel,
    session: AuthSession?,
    service: AudioContentService,
    query: AudioContentListQuery,
    activeTagSlug: MutableState<String?>,
    activeTagId: MutableState<String?>,
    activeSpeechRate: MutableState<String?>,
) {
    // The query reads the slug, tag id and speech rate states at call time, and unlike
    // loadMoreFromList no login check follows.
    listViewModel.reload(
        session = session,
        query = audioContentListCurrentQuery(
            query,
            activeTagSlug,
            activeTagId,
            activeSpeechRate,
        ),
        service = service,
        pageSize = 10,
    )
}
