/*
 * Passes the same arguments as profileNotificationRefresh, ending in true, to
 * profileNotificationListScreenLoad. A retry therefore behaves exactly as a refresh, unlike
 * load-more, which passes false.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileNotificationRetry(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileNotificationItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
) = profileNotificationListScreenLoad(
    session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, true,
)
