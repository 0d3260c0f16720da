package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * Reloads from the start by delegating with reset = true. The same state holders are passed
 * through, so the caller's Compose state is updated in place.
 */
internal suspend fun ProfileLikeResetLoad(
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
        reset = true,
    )
}

internal suspend fun ProfileLikeMessageListScreenLoad(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileReceivedLikeItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
    reset: Boolean,
) {
}
