/*
 * Shows a signed-in user's paged list of membership orders. The screen keeps its list, page
 * number, next-page flag, loading flags and two error texts in remembered state holders, then
 * passes those holders to the loader, the top-bar button and the body. Fetches run either in
 * effects or in the screen's coroutine scope. Every fetch goes through profileOrderListLoad, which
 * writes its outcome back into the shared holders. A first-page load clears the list-wide error,
 * while a next-page load clears only its own error.
 */
package top.solriza.yyp.features.profile

import androidx.compose.material3.IconButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.core.ui.AppToastHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboardManager
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalAppToastHostState

@Composable
fun ProfileOrderListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val toastHostState = LocalAppToastHostState.current
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current
    val items = remember { mutableStateOf<List<MembershipOrderItem>>(emptyList()) }
    // The page number starts at 1 and changes only after a fetch succeeds.
    val page = remember { mutableIntStateOf(1) }
    val hasNext = remember { mutableStateOf(false) }
    // Loading starts as true, so the first frame shows the loading state before the effect below
    // has run. For an invalid session, loadProfileOrders sets it back to false.
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf("") }
    val loadMoreError = remember { mutableStateOf("") }
    val localeRevision = AppStrings.localeRevision

    // When localeRevision changes, both error texts are cleared, but the loaded orders stay.
    LaunchedEffect(localeRevision) {
        setErrorText(errorText, "")
        setLoadMoreError(loadMoreError, "")
    }

    // The list reloads from page 1 each time the session's openid or token changes. LaunchedEffect
    // cancels a fetch that is still running under the old keys.
    LaunchedEffect(session?.openid, session?.token) {
        loadProfileOrders(session, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError, refresh = true)
    }

    // The third lambda fills the top-bar actions slot. The trailing lambda draws the body with the
    // modifier that ProfileScaffold supplies.
    ProfileScaffold(
        title = AppStrings.get(R.string.shell_4fe2c5164664),
        onBack = onBack,
        { profileOrderListContent(session, scope, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError) },
    ) { modifier ->
        profileOrderListBody(session, scope, service, toastHostState, clipboardManager, loading, errorText, items, hasNext, loadingMore, loadMoreError, page, modifier)
    }
}

/**
 * These read and set helpers only get or assign the value of the holder they are given.
 */
private fun readItems(state: MutableState<List<MembershipOrderItem>>): List<MembershipOrderItem> = state.value

private fun readPage(state: MutableIntState): Int = state.intValue

private fun readHasNext(state: MutableState<Boolean>): Boolean = state.value

private fun setHasNext(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoadingMore(state: MutableState<Boolean>): Boolean = state.value

private fun setLoadingMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readErrorText(state: MutableState<String>): String = state.value

private fun setErrorText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLoadMoreError(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Loads the first page (refresh) or the next one for a valid session; without one the list is
 * emptied and nothing is asked.
 */
private suspend fun loadProfileOrders(
    session: AuthSession?,
    service: ProfileService,
    items: MutableState<List<MembershipOrderItem>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    refresh: Boolean,
) {
    // A null session and a session whose isValid is false are treated the same way.
    val activeSession = session?.takeIf { it.isValid }
    if (activeSession == null) {
        items.value = emptyList()
        setHasNext(hasNext, false)
        setLoading(loading, false)
        return
    }
    profileOrderListLoad(activeSession, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError, refresh)
}

/**
 * One page of orders, 15 at a time: page 1 replacing the list when [reset], else the next page
 * appended (skipped while a load runs or after the last page), kept unique by stableKey.
 */
internal suspend fun profileOrderListLoad(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<MembershipOrderItem>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    reset: Boolean,
) {
    if (reset) {
        setLoading(loading, true)
        setErrorText(errorText, "")
    } else {
        // This guard stops a second append from starting while any load is running, or once the
        // last page is reached. Returning here, before the try block, leaves all flags unchanged.
        if (readLoading(loading) || readLoadingMore(loadingMore) || !readHasNext(hasNext)) return
        setLoadingMore(loadingMore, true)
        setLoadMoreError(loadMoreError, "")
    }
    // Example: with page holding 3, a load-more asks for page 4, while a reset always asks for
    // page 1.
    val targetPage = if (reset) 1 else readPage(page) + 1
    try {
        // A CancellationException is rethrown in the first catch so that coroutine cancellation
        // still propagates. Without it, the general Exception catch would turn cancellation into
        // an error message.
        val result = service.fetchOrders(session, targetPage, ProfileOrderPageSize)
        // distinctBy keeps the first item for each key. So if the list holds A and B and the next
        // page returns B and C, the result is A, B, C.
        items.value = if (reset) result.items else (readItems(items) + result.items).distinctBy { it.stableKey }
        // The page advances only on success, so after a failed load-more the next attempt asks for
        // the same page again.
        page.intValue = targetPage
        setHasNext(hasNext, result.hasNext)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (reset) {
            // A failed reset shows the exception message, or a localized fallback if the message
            // is null. A failed append sets only the next-page error and leaves the loaded rows in
            // place.
            setErrorText(errorText, error.message ?: AppStrings.get(R.string.shell_f365e03f3f90))
        } else {
            setLoadMoreError(loadMoreError, error.message ?: AppStrings.get(R.string.shell_ce4ec46ab714))
        }
    } finally {
        // Both flags are cleared whichever mode ran, including after an error or a cancellation.
        setLoading(loading, false)
        setLoadingMore(loadingMore, false)
    }
}

// The top bar's refresh button, shown for a signed-in user; disabled while a page loads.
@Composable
private fun profileOrderListContent(
    session: AuthSession?,
    scope: CoroutineScope,
    service: ProfileService,
    items: MutableState<List<MembershipOrderItem>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
) {
    // Without a valid session, no button is drawn at all.
    val activeSession = session?.takeIf { it.isValid } ?: return
    // The click starts a coroutine in the screen's scope, so the work outlives the click handler
    // but stops when the screen leaves composition.
    IconButton(
        onClick = {
            scope.launch {
                profileOrderListRefresh(activeSession, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError)
            }
        },
        enabled = !readLoading(loading) && !readLoadingMore(loadingMore),
        content = ComposableSingletons_ProfilePaymentScreens.lambda_1259854684,
    )
}

@Composable
private fun profileOrderListBody(
    session: AuthSession?,
    scope: CoroutineScope,
    service: ProfileService,
    toastHostState: AppToastHostState,
    clipboardManager: ClipboardManager,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    items: MutableState<List<MembershipOrderItem>>,
    hasNext: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
    modifier: Modifier,
) {
    // Reading the holders here means this body recomposes whenever any of them changes.
    ProfileOrderListContent(
        modifier = modifier,
        session = session,
        isLoading = readLoading(loading),
        errorMessage = readErrorText(errorText),
        orders = readItems(items),
        hasNextPage = readHasNext(hasNext),
        isNextPageLoading = readLoadingMore(loadingMore),
        nextPageError = loadMoreError.value,
        onRetry = {
            val activeSession = session?.takeIf { it.isValid }
            if (activeSession != null) {
                // Retry and load-more start work only for a valid session; otherwise the tap does
                // nothing.
                scope.launch {
                    profileOrderListFirstPage(activeSession, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError)
                }
            }
        },
        onLoadMore = {
            val activeSession = session?.takeIf { it.isValid }
            if (activeSession != null) {
                scope.launch {
                    profileOrderListNextPage(activeSession, service, items, page, hasNext, loading, loadingMore, errorText, loadMoreError)
                }
            }
        },
        onCopyTransactionId = { item ->
            val transactionId = item.displayTransactionId
            if (transactionId.isBlank()) {
                // A blank transaction id shows a toast instead of copying empty text.
                toastHostState.show(AppStrings.get(R.string.shell_93d24ac82230))
            } else {
                // The id is copied as a plain AnnotatedString, and a confirmation toast follows.
                clipboardManager.setText(AnnotatedString(transactionId))
                toastHostState.show(AppStrings.get(R.string.shell_655e134f8826))
            }
        },
    )
}
