/*
 * Loads the next page of the order list by delegating to profileOrderListLoad with reset set to
 * false. It passes the same state holders that the first-page and refresh calls update.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileOrderListNextPage(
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
    // reset = false is the only difference from the first-page and refresh calls. The other nine
    // arguments pass through unchanged.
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
        reset = false,
    )
}
