/*
 * Requests the next page of the audio list, ten items per page, through the view model. The query
 * combines the base query with the current tag slug, tag id and speech rate states.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun loadMoreFromList(
    listViewModel: AudioContentListViewModel,
    session: AuthSession?,
    audioContentService: AudioContentService,
    onRequireLogin: () -> Unit,
    query: AudioContentListQuery,
    activeTagSlug: MutableState<String?>,
    activeTagId: MutableState<String?>,
    activeSpeechRate: MutableState<String?>,
) {
    val result = listViewModel.loadMore(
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
    // Only a RequiresLogin result calls onRequireLogin; every other result is ignored here.
    if (result == AudioContentListLoadMoreResult.RequiresLogin) {
        onRequireLogin()
    }
}
