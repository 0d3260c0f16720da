/*
 * Loads the next page of received likes by calling the shared loader with reset off. It is skipped
 * while any load runs or when no later page exists, and it appends results without duplicates.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun ProfileLikeAppendLoad(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileReceivedLikeItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
) {
    ProfileLikeMessageListScreenLoad(
        session,
        service,
        items,
        hasNext,
        loading,
        loadingMore,
        errorText,
        loadMoreError,
        page,
        reset = false,
    )
}
