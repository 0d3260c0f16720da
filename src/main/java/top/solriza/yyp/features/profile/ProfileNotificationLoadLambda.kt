/*
 * Wraps a first-page notification load as a suspend function value that can be handed to a
 * coroutine launcher. Invoking it forwards every held state, including the page counter and both
 * loading flags, to loadNotifications with append set to false, so results replace the list rather
 * than extend it.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ProfileNotificationLoadLambda(
    private val session: AuthSession,
    private val service: ProfileService,
    private val items: MutableState<List<ProfileNotificationItem>>,
    private val hasNext: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val loadMoreError: MutableState<String>,
    private val page: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        loadNotifications(
            session = session,
            service = service,
            items = items,
            hasNext = hasNext,
            loading = loading,
            loadingMore = loadingMore,
            errorText = errorText,
            loadMoreError = loadMoreError,
            page = page,
            append = false
        )
    }
}
