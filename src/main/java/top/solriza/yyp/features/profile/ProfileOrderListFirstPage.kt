/*
 * Loads the order list from its first page by delegating to profileOrderListLoad with reset set to
 * true.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileOrderListFirstPage(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<MembershipOrderItem>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
) {
    // This is the same call profileOrderListRefresh makes. profileOrderListNextPage differs from
    // it only by passing reset = false.
    profileOrderListLoad(
        session = session,
        service = service,
        items = items,
        page = page,
        hasNext = hasNext,
        loading = loading,
        loadingMore = loadingMore,
        errorText = errorText,
        loadMoreError = loadMoreError,
        reset = true,
    )
}
