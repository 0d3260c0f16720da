/*
 * Loads the next page of received likes by delegating to loadLikePage with reset = false, using
 * the same shared state for items, paging flags, both error texts and the page counter.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private suspend fun loadMoreLikeList(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileReceivedLikeItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
) = loadLikePage(session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, reset = false)
