/*
 * Fetches received likes twenty per page and writes the outcome into Compose state holders shared
 * with the screen. A reset asks for page 1 and replaces the list, while an append asks for the
 * page after the current one and merges. Each run raises its own flag (loading or loadingMore),
 * clears its own error text and lowers the flag in finally. Failures go to that same error text.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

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
    if (reset) {
        loading.value = true
        errorText.value = ""
    } else {
        // Only one page request at a time, and none after the last page.
        if (loading.value || loadingMore.value || !hasNext.value) return
        loadingMore.value = true
        loadMoreError.value = ""
    }
    // Example: with page at 3, an append asks for page 4; a reset always asks for page 1.
    val targetPage = if (reset) 1 else page.intValue + 1
    try {
        val result = service.fetchReceivedLikes(session, targetPage, 20)
        // An append keeps the first copy of each stableKey, so an item repeated on the next page
        // stays at its earlier position.
        items.value = if (reset) result.items else (items.value + result.items).distinctBy { it.stableKey }
        // The page counter moves only after a successful fetch, so a failed append asks for the
        // same page again next time.
        page.intValue = targetPage
        hasNext.value = result.hasNext
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of showing up as a load error.
        throw error
    } catch (error: Exception) {
        val message = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_5ae90fd05fd6))
        if (reset) errorText.value = message else loadMoreError.value = message
    } finally {
        // Cleared on every outcome, so the spinner never stays on.
        if (reset) loading.value = false else loadingMore.value = false
    }
}
