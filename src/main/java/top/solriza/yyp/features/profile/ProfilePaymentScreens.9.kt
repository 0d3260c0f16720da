/*
 * Shows a paged list of membership orders for the current session and lets the user refresh,
 * retry, load more and copy a transaction id. Every load goes through the local suspend function
 * loadOrders. A reset fetches page 1 and replaces the list, while an append fetches the next page
 * and merges its items into the list. The loading flags, error texts and page counter are Compose
 * state read by ProfileOrderListContent. When the session or service changes, any pending
 * load-more job is cancelled and awaited before page 1 is fetched again.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalAppToastHostState

@Composable
internal fun ProfileOrderListScreen(
    session: AuthSession?,
    service: ProfileService,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val toastState = LocalAppToastHostState.current
    val clipboardManager = LocalClipboardManager.current
    var orders by remember { mutableStateOf<List<MembershipOrderItem>>(emptyList()) }
    // Only loadedPage and the two error texts use rememberSaveable; the orders list and the
    // loading flags use plain remember.
    var loadedPage by rememberSaveable { mutableIntStateOf(0) }
    var hasNextPage by remember { mutableStateOf(false) }
    var isFirstPageLoading by remember { mutableStateOf(false) }
    var isNextPageLoading by remember { mutableStateOf(false) }
    var firstPageError by rememberSaveable { mutableStateOf("") }
    var nextPageError by rememberSaveable { mutableStateOf("") }
    // Holds only the latest load-more launch, so the LaunchedEffect can cancel it; refresh and
    // retry launches are not kept here.
    var loadMoreJob by remember { mutableStateOf<Job?>(null) }

    suspend fun loadOrders(resetList: Boolean) {
        // A null or invalid session clears the list, flags and errors and sets loadedPage to 1
        // without calling the service.
        val currentSession = session?.takeIf { it.isValid }
        if (currentSession == null) {
            orders = emptyList()
            loadedPage = 1
            hasNextPage = false
            isFirstPageLoading = false
            isNextPageLoading = false
            firstPageError = ""
            nextPageError = ""
            return
        }

        if (resetList) {
            isFirstPageLoading = true
            firstPageError = ""
            nextPageError = ""
        } else if (isFirstPageLoading || isNextPageLoading || !hasNextPage) {
            return
        } else {
            isNextPageLoading = true
            nextPageError = ""
        }

        // For example, with loadedPage 3 an append requests page 4, while a reset always requests
        // page 1.
        val targetPage = if (resetList) 1 else loadedPage + 1
        try {
            val page = service.fetchOrders(
                session = currentSession,
                page = targetPage,
                pageSize = ProfileOrderPageSize,
            )
            if (resetList) {
                orders = page.items
                loadedPage = 1
            } else {
                // Skip items already in the list, matched by their stable key.
                val existingKeys = orders.map { it.stableKey }.toSet()
                val appended = page.items.filterNot { it.stableKey in existingKeys }
                orders = orders + appended
                // loadedPage advances only on success, so the next append after a failure requests
                // the same page again.
                loadedPage = targetPage
            }
            hasNextPage = page.hasNext
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than shown as an error; the finally block still
            // clears both loading flags.
            throw error
        } catch (error: Exception) {
            val message = error.message
            if (resetList) {
                // A failed reset empties the list so the first-page error shows with no old
                // orders, while a failed append keeps the items already loaded.
                orders = emptyList()
                firstPageError = message ?: AppStrings.get(R.string.shell_f365e03f3f90)
            } else {
                nextPageError = message ?: AppStrings.get(R.string.shell_ce4ec46ab714)
            }
        } finally {
            isFirstPageLoading = false
            isNextPageLoading = false
        }
    }

    LaunchedEffect(session, service) {
        // Waiting for the cancelled append to finish keeps its page from being merged into the
        // freshly reset list.
        loadMoreJob?.cancelAndJoin()
        loadOrders(resetList = true)
    }

    SettingsSectionDetailScaffold(
        title = AppStrings.get(R.string.shell_bed2100e5523),
        onBack = onBack,
        actionContent = {
            if (session?.isValid == true) {
                // The button is disabled while either load runs, so a refresh cannot overlap
                // another load started from here.
                IconButton(
                    onClick = {
                        scope.launch {
                            loadOrders(resetList = true)
                        }
                    },
                    enabled = !isFirstPageLoading && !isNextPageLoading,
                ) {
                    Icon(Icons.Rounded.Refresh, contentDescription = AppStrings.get(R.string.shell_33db5d3c90eb))
                }
            }
        },
        windowInsets = ScaffoldDefaults.contentWindowInsets.only(
            WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
        ),
    ) { modifier ->
        ProfileOrderListContent(
            modifier = modifier,
            session = session,
            isLoading = isFirstPageLoading,
            errorMessage = firstPageError,
            orders = orders,
            hasNextPage = hasNextPage,
            isNextPageLoading = isNextPageLoading,
            nextPageError = nextPageError,
            onRetry = {
                scope.launch {
                    loadOrders(resetList = true)
                }
            },
            onLoadMore = {
                loadMoreJob = scope.launch {
                    loadOrders(resetList = false)
                }
            },
            onCopyTransactionId = { item: MembershipOrderItem ->
                val transactionId = item.displayTransactionId
                if (transactionId.isBlank()) {
                    toastState.show(AppStrings.get(R.string.shell_93d24ac82230))
                } else {
                    clipboardManager.setText(AnnotatedString(transactionId))
                    toastState.show(AppStrings.get(R.string.shell_655e134f8826))
                }
            },
        )
    }

}
