/*
 * Reloads the received-likes list by delegating to loadLikePage with reset = true; only that flag
 * differs from the load-more call, and both share the same state holders.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private suspend fun refreshLikeList(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileReceivedLikeItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
) = loadLikePage(session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, reset = true)
