/*
 * Loads more notifications by forwarding every state holder, in order, to
 * profileNotificationListScreenLoad with its final argument false. The refresh and retry entry
 * points make the same call with true.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileNotificationLoadMore(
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
    session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, false,
)
