/*
 * Holds the paged Cantonese book list as Compose-observable state that a screen reads while it
 * calls the suspend loaders. loadInitialIfNeeded and reload both go through loadInitial, which
 * clears all state and fetches page 1 of 20 items alongside an optional header promotion. loadMore
 * appends later pages. Failures become errorText, while cancellation is rethrown to the caller.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.AudioContentListPromotion

class CantoneseBookListViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var errorText by mutableStateOf("")
        private set
    var items by mutableStateOf<List<CantoneseBookListItem>>(emptyList())
        private set
    var headerPromotion by mutableStateOf<AudioContentListPromotion?>(null)
        private set
    var page by mutableIntStateOf(1)
        private set
    var hasNext by mutableStateOf(false)
        private set
    var isGuest by mutableStateOf(false)
        private set

    /**
     * Openid of the last session whose first page loaded successfully, or empty for no session; a
     * failed load leaves it unchanged, so the next loadInitialIfNeeded retries.
     */
    private var loadedKey: String? = null
    /**
     * Set while loadInitial runs, so a repeat call for the same key returns at once; a different
     * key still starts its own load.
     */
    private var loadingKey: String? = null

    suspend fun loadInitialIfNeeded(session: AuthSession?, service: CantoneseBookService) {
        val key = session?.openid.orEmpty()
        if (loadedKey == key) return
        loadInitial(session, service, key)
    }

    suspend fun reload(session: AuthSession?, service: CantoneseBookService) {
        loadInitial(session, service, session?.openid.orEmpty())
    }

    suspend fun loadMore(session: AuthSession?, service: CantoneseBookService) {
        // Skipped while either load is running or when no further page exists; for example, with
        // page 2 loaded and hasNext true, the next request is page 3.
        if (loading || loadingMore || !hasNext) return
        loadingMore = true
        try {
            val nextPage = page + 1
            val result = service.fetchList(session, nextPage, 20)
            applyResult(result, reset = false, loadedPage = nextPage)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure page and items stay as they were, so a retry requests the same page
            // again.
            errorText = e.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a)
        } finally {
            loadingMore = false
        }
    }

    private suspend fun loadInitial(session: AuthSession?, service: CantoneseBookService, key: String) {
        if (loadingKey == key) return
        loadingKey = key
        loading = true
        loadingMore = false
        errorText = ""
        items = emptyList()
        page = 1
        hasNext = false
        isGuest = false
        headerPromotion = null
        try {
            val result = coroutineScope {
                val listDeferred = async { service.fetchList(session, 1, 20) }
                // A failed promotion request only leaves the header empty
                val promotionDeferred = async { runCatching { service.fetchListHeaderPromotion(session) }.getOrNull() }
                val listResult = listDeferred.await()
                // If the list request throws, this line is never reached and the header stays
                // null.
                headerPromotion = promotionDeferred.await()
                listResult
            }
            applyResult(result, reset = true, loadedPage = 1)
            // Recorded only after both requests finish and the result is applied.
            loadedKey = key
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText = e.message ?: AppStrings.get(R.string.learning_cantonese_book_screens_d5a79a1d)
        } finally {
            loading = false
            loadingKey = null
        }
    }

    private fun applyResult(result: CantoneseBookListResult, reset: Boolean, loadedPage: Int) {
        // reset replaces the list; otherwise the new page is appended after the pages already
        // loaded.
        items = if (reset) result.items else items + result.items
        page = loadedPage
        hasNext = result.hasNext
        isGuest = result.isGuest
    }
}
