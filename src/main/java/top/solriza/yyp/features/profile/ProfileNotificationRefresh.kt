/*
 * Forwards every state holder to profileNotificationListScreenLoad with its final argument true.
 * This is the same call profileNotificationRetry makes, so a refresh and a retry take one path.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileNotificationRefresh(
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
