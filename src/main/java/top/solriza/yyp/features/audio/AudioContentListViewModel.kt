/*
 * Holds the state of a paged audio content list as Compose observable state and fills it from an
 * AudioContentService. An initial load clears the list; until filter metadata has loaded once, it
 * fetches the first page, tags, speech rates and promotions in parallel, and after that only the
 * list. loadMore appends the page stored in page. A key built from the session openid and the
 * query id lets a repeated initial load be skipped and stops two initial loads for the same key
 * from running together.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

class AudioContentListViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var errorText by mutableStateOf("")
        private set
    var items by mutableStateOf<List<AudioContentListItem>>(emptyList())
        private set
    var tags by mutableStateOf<List<AudioContentTag>>(emptyList())
        private set
    var speechRates by mutableStateOf<List<AudioContentSpeechRate>>(emptyList())
        private set
    var promotions by mutableStateOf<List<AudioContentListPromotion>>(emptyList())
        private set
    /**
     * After a load this is the next page to request when hasNext is true; otherwise it stays at
     * the last loaded page.
     */
    var page by mutableStateOf(1)
        private set
    var hasNext by mutableStateOf(false)
        private set
    var isGuest by mutableStateOf(false)
        private set

    /**
     * Key of the last successful load; loadingKey is set only while loadInitial runs for that key.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var filterMetadataLoaded = false

    @Suppress("TooGenericExceptionCaught")
    suspend fun loadInitialIfNeeded(
        session: AuthSession?,
        query: AudioContentListQuery,
        service: AudioContentService,
        pageSize: Int,
    ) {
        val key = listKey(session, query)
        // Skips work when this session and query already loaded; reload goes straight to
        // loadInitial and so always refetches.
        if (loadedKey == key) return
        loadInitial(session, query, service, pageSize, key)
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun reload(
        session: AuthSession?,
        query: AudioContentListQuery,
        service: AudioContentService,
        pageSize: Int,
    ) {
        loadInitial(session, query, service, pageSize, listKey(session, query))
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun loadMore(
        session: AuthSession?,
        query: AudioContentListQuery,
        service: AudioContentService,
        pageSize: Int,
    ): AudioContentListLoadMoreResult {
        // Ignored while either load runs or when no further page exists, so a page is never
        // requested twice.
        if (loading || loadingMore || !hasNext) return AudioContentListLoadMoreResult.Ignored
        // A guest result stops paging unless a valid session is now present.
        if (isGuest && session?.isValid != true) {
            return AudioContentListLoadMoreResult.RequiresLogin
        }
        loadingMore = true
        return try {
            val requestedPage = page
            val result = service.fetchList(
                session = session,
                query = query,
                page = requestedPage,
                pageSize = pageSize,
            )
            applyResult(result, reset = false, loadedPage = requestedPage)
            loadedKey = listKey(session, query)
            AudioContentListLoadMoreResult.Finished
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText = e.message ?: AppStrings.get(R.string.media_ce4ec46ab714)
            AudioContentListLoadMoreResult.Ignored
        } finally {
            loadingMore = false
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun loadInitial(
        session: AuthSession?,
        query: AudioContentListQuery,
        service: AudioContentService,
        pageSize: Int,
        key: String,
    ) {
        // A second initial load for the same key returns at once; a different key starts even
        // while an earlier one is still running.
        if (loadingKey == key) return
        loadingKey = key
        loading = true
        loadingMore = false
        errorText = ""
        items = emptyList()
        page = 1
        hasNext = false
        isGuest = false
        // Filter lists are cleared only before the first metadata load, so later reloads keep them
        // visible.
        if (!filterMetadataLoaded) {
            tags = emptyList()
            speechRates = emptyList()
            promotions = emptyList()
        }
        try {
            val result = if (!filterMetadataLoaded) {
                loadFirstPageWithFilters(session, query, service, pageSize)
            } else {
                service.fetchList(session, query, 1, pageSize)
            }
            applyResult(result, reset = true, loadedPage = 1)
            loadedKey = key
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText = e.message ?: AppStrings.get(R.string.media_04df38a9549f)
        } finally {
            loading = false
            loadingKey = null
        }
    }

    private fun applyResult(result: AudioContentListResult, reset: Boolean, loadedPage: Int) {
        items = if (reset) result.items else items + result.items
        hasNext = result.hasNext
        isGuest = result.isGuest
        // For example, loading page 2 with hasNext gives page 3; without hasNext page stays 2.
        page = if (result.hasNext) loadedPage + 1 else loadedPage
    }

    private suspend fun loadFirstPageWithFilters(
        session: AuthSession?,
        query: AudioContentListQuery,
        service: AudioContentService,
        pageSize: Int,
    ): AudioContentListResult = coroutineScope {
        val listResult = async { service.fetchList(session, query, 1, pageSize) }
        // Tag and promotion failures are caught and turn into no data; only a list failure leaves
        // coroutineScope, which cancels the other two requests.
        val filterResult = async { runCatching { service.fetchTags(session, query.category) } }
        val promotionResult = async {
            @Suppress("TooGenericExceptionCaught", "SwallowedException")
            runCatching {
                service.fetchListPromotions(session, query.promotionPositionKey)
            }
        }
        val result = listResult.await()
        filterResult.await().getOrNull()?.let {
            tags = it.tags
            speechRates = it.speechRates
        }
        promotions = promotionResult.await().getOrNull().orEmpty()
        // Reached only when the list call succeeded, so a failed first page means the filters are
        // fetched again next time.
        filterMetadataLoaded = true
        result
    }

    private fun listKey(session: AuthSession?, query: AudioContentListQuery): String =
        listOf(session?.openid.orEmpty(), query.id).joinToString("|")
}
