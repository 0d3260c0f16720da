/*
 * Holds Compose-observable state for a paged video episode list and loads it through
 * VideoEpisodeService. The screen calls loadInitialIfNeeded or reload for the first page, then
 * loadMore to append the page stored in page. A string key built from the session's openid and the
 * query id records which list is shown or being fetched. A generation counter lets a newer initial
 * load discard results and flag updates from older requests still in flight. Tag and speech-rate
 * metadata is fetched alongside the first page until it has been attempted once.
 */
package top.solriza.yyp.features.video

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

class VideoEpisodeListViewModel : ViewModel() {
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var errorText by mutableStateOf("")
        private set
    var items by mutableStateOf<List<VideoEpisodeListItem>>(emptyList())
        private set
    var tags by mutableStateOf<List<VideoEpisodeTag>>(emptyList())
        private set
    var speechRates by mutableStateOf<List<VideoEpisodeSpeechRate>>(emptyList())
        private set
    var page by mutableStateOf(1)
        private set
    var hasNext by mutableStateOf(false)
        private set
    var isGuest by mutableStateOf(false)
        private set

    /**
     * loadedKey marks the list whose results are shown; loadingKey marks an initial load still
     * running and is cleared when that load finishes.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var filterMetadataLoaded = false
    /**
     * Incremented by each initial load; every request captures it and compares afterwards to learn
     * whether it was superseded.
     */
    private var loadGeneration = 0

    suspend fun loadInitialIfNeeded(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        service: VideoEpisodeService,
        pageSize: Int,
    ) {
        val key = listKey(session, query)
        // Skips when this key is already shown or being fetched, so repeated calls, such as on
        // recomposition, don't refetch.
        if (loadedKey != key && loadingKey != key) {
            loadInitial(session, query, service, pageSize, key)
        }
    }

    suspend fun reload(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        service: VideoEpisodeService,
        pageSize: Int,
    ) {
        // Refetches even an already loaded key, though loadInitial still returns early if the same
        // key is mid-load.
        loadInitial(session, query, service, pageSize, listKey(session, query))
    }

    suspend fun loadMore(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        service: VideoEpisodeService,
        pageSize: Int,
    ): VideoEpisodeListLoadMoreResult {
        if (loading || loadingMore || !hasNext) return VideoEpisodeListLoadMoreResult.Ignored
        // Guest results need a valid session before further pages are fetched; the caller decides
        // how to prompt for login.
        if (isGuest && (session == null || !session.isValid)) return VideoEpisodeListLoadMoreResult.RequiresLogin

        loadingMore = true
        val generation = loadGeneration
        return try {
            val currentPage = page
            val result = service.fetchList(session, query, currentPage, pageSize)
            // A reload started during this fetch bumped the generation, so these rows belong to a
            // replaced list and are dropped.
            if (generation != loadGeneration) return VideoEpisodeListLoadMoreResult.Ignored
            applyResult(result, reset = false, loadedPage = currentPage)
            loadedKey = listKey(session, query)
            VideoEpisodeListLoadMoreResult.Finished
        } catch (e: CancellationException) {
            // Rethrown so cancellation of the calling coroutine is not shown as an error message.
            throw e
        } catch (e: Exception) {
            if (generation == loadGeneration) errorText = e.message ?: AppStrings.get(R.string.media_ce4ec46ab714)
            VideoEpisodeListLoadMoreResult.Ignored
        } finally {
            // A newer initial load has already reset loadingMore, so only the current generation
            // clears it.
            if (generation == loadGeneration) loadingMore = false
        }
    }

    private suspend fun loadInitial(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        service: VideoEpisodeService,
        pageSize: Int,
        key: String,
    ) {
        if (loadingKey == key) return
        val generation = ++loadGeneration
        loadingKey = key
        loading = true
        loadingMore = false
        errorText = ""
        items = emptyList()
        page = 1
        hasNext = false
        isGuest = false
        // Once loaded, tags and speech rates survive reloads, so filters don't flash empty.
        if (!filterMetadataLoaded) {
            tags = emptyList()
            speechRates = emptyList()
        }
        try {
            val result = if (!filterMetadataLoaded) {
                loadFirstPageWithFilters(session, query, service, pageSize)
            } else {
                service.fetchList(session, query, 1, pageSize)
            }
            if (generation != loadGeneration) return
            applyResult(result, reset = true, loadedPage = 1)
            loadedKey = key
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (generation == loadGeneration) errorText = e.message ?: AppStrings.get(R.string.media_0bc1b5afb6a0)
        } finally {
            // An older load must not clear loading or loadingKey, which now belong to the newer
            // load.
            if (generation == loadGeneration) {
                loading = false
                loadingKey = null
            }
        }
    }

    private fun applyResult(results: VideoEpisodeListResult, reset: Boolean, loadedPage: Int) {
        items = if (reset) results.items else items + results.items
        hasNext = results.hasNext
        isGuest = results.isGuest
        // page holds the next page to request: loading page 1 with hasNext true stores 2; with
        // hasNext false it stays 1 and loadMore returns Ignored.
        page = if (results.hasNext) loadedPage + 1 else loadedPage
    }

    // Tag/speech-rate metadata failures are tolerated; only the list result is required.
    private suspend fun loadFirstPageWithFilters(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        service: VideoEpisodeService,
        pageSize: Int,
    ): VideoEpisodeListResult = coroutineScope {
        val resultsDeferred = async {
            service.fetchList(session, query, 1, pageSize)
        }
        val metadataDeferred = async {
            runCatching { service.fetchTags(session, query.mediaType) }
        }
        // If the list fetch throws, coroutineScope cancels the metadata request and the exception
        // reaches loadInitial.
        val results = resultsDeferred.await()
        metadataDeferred.await().getOrNull()?.let { metadata ->
            tags = metadata.tags
            speechRates = metadata.speechRates
        }
        // Set even when metadata failed and getOrNull gave null, so later loads fetch only the
        // list and never retry metadata.
        filterMetadataLoaded = true
        results
    }

    private fun listKey(session: AuthSession?, query: VideoEpisodeListQuery): String {
        // No session contributes an empty openid: query id 42 gives "|42", so signing in changes
        // the key and triggers a new load.
        return listOf(session?.openid.orEmpty(), query.id).joinToString("|")
    }
}
