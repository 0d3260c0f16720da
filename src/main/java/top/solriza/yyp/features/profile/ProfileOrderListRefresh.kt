/*
 * Refreshes the order list by delegating to profileOrderListLoad with reset set to true, which is
 * exactly the call profileOrderListFirstPage makes.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileOrderListRefresh(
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
    // Differs from profileOrderListNextPage only in passing reset = true. Every other argument is
    // forwarded unchanged.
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
