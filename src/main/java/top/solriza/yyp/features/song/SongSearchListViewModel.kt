/*
 * Holds the Compose state of a paged song search: the typed input, the active keyword and filters,
 * the loaded items, the loading flags, the hints and the singer facets. A caller seeds the keyword
 * with loadInitialIfNeeded. It changes parameters through submitSearch or selectSingerFacet, which
 * only report whether anything changed. performSearch then fetches page one with reset, or the
 * stored next page without it. Results flow through applyResult, which drops duplicate uuids and
 * advances the page, and through applySearchSummary for fresh searches. A key built from the
 * session openid, keyword, name filter and singer filter records which search is loaded or in
 * flight, so repeats can be skipped.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal class SongSearchListViewModel : ViewModel() {
    var inputText by mutableStateOf("")
        private set
    var currentKeyword by mutableStateOf("")
        private set
    var items by mutableStateOf(emptyList<SongListItem>())
        private set
    var loading by mutableStateOf(false)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var errorText by mutableStateOf("")
        private set
    var hasNext by mutableStateOf(false)
        private set
    var searchHint by mutableStateOf("")
        private set
    var refineHint by mutableStateOf("")
        private set
    var singerFacets by mutableStateOf(emptyList<SongSingerFacet>())
        private set
    var selectedSinger by mutableStateOf("")
        private set
    var isGuestLimited by mutableStateOf(false)
        private set

    private var page by mutableIntStateOf(1)
    /**
     * Key of the last search whose result was applied; set back to null after a failed fresh
     * search so the same parameters load again.
     */
    private var loadedKey: String? = null
    /**
     * Key of the fresh search now running, used to drop a duplicate reset call; cleared in the
     * finally block.
     */
    private var loadingKey: String? = null
    /**
     * Facets from the last fresh search made without a singer filter, used as the fallback facet
     * list.
     */
    private var baseSingerFacets by mutableStateOf(emptyList<SongSingerFacet>())
    /**
     * filterName and filterSinger are sent as the request's name and singer; searchName and
     * searchResolvedSinger come back in result.search.
     */
    private var filterName by mutableStateOf("")
    private var filterSinger by mutableStateOf("")
    private var searchName by mutableStateOf("")
    private var searchResolvedSinger by mutableStateOf("")
    fun updateInputText(value: String) {
        inputText = value
    }

    /**
     * Fills the keyword and input only while they are blank, so a user's edits survive later
     * calls; it skips the fetch when loadedKey already equals the key for the current session and
     * parameters.
     */
    suspend fun loadInitialIfNeeded(
        session: AuthSession?,
        initialKeyword: String,
        service: SongService
    ) {
        val normalizedInitial = initialKeyword.trim()
        if (currentKeyword.isBlank()) {
            currentKeyword = normalizedInitial
        }
        if (inputText.isBlank()) {
            inputText = normalizedInitial
        }
        val key = searchKey(session)
        if (loadedKey == key) return
        performSearch(session = session, service = service, reset = true)
    }

    /**
     * Blank input returns false and leaves all state untouched; otherwise it clears both filters
     * and the base facets, so the next fresh search runs unfiltered and its facets become the new
     * base set.
     */
    fun submitSearch(): Boolean {
        val normalized = inputText.trim()
        if (normalized.isEmpty()) return false
        currentKeyword = normalized
        filterName = ""
        filterSinger = ""
        selectedSinger = ""
        baseSingerFacets = emptyList()
        return true
    }

    /**
     * Picking the already selected singer does nothing; an empty singer clears the name filter,
     * and any other singer pins the name filter to the name the last result reported.
     */
    fun selectSingerFacet(singer: String): Boolean {
        if (singer == selectedSinger) return false
        selectedSinger = singer
        filterSinger = singer
        filterName = if (singer.isEmpty()) "" else searchName
        return true
    }

    /**
     * The keyword stands in for the song name only when no singer was resolved; e.g. searchName
     * "", resolvedSinger "", keyword "abc" gives songName "abc", but resolvedSinger "X" gives
     * songName "".
     */
    fun feedbackSubmitProductPath(): String =
        songFeedbackSubmitProductPath(
            songName = searchName.trim().ifBlank { currentKeyword.trim().takeIf { searchResolvedSinger.trim().isEmpty() }.orEmpty() },
            singer = searchResolvedSinger.trim()
        )

    /**
     * Returns null on success, on a skipped call or on a blank keyword, and returns the error
     * message on failure; a load-more failure is only returned, never written to errorText.
     */
    suspend fun performSearch(
        session: AuthSession?,
        service: SongService,
        reset: Boolean
    ): String? {
        if (reset && loading) return null
        if (!reset && loadingMore) return null
        if (reset) {
            resetListState()
        }
        // For load-more, page already holds the next page to fetch, as set by applyResult.
        val nextPage = if (reset) 1 else page
        val query = currentKeyword.trim()
        val name = filterName
        val singer = filterSinger
        // A blank keyword sets errorText and returns before any flag is raised.
        if (query.isBlank()) {
            errorText = AppStrings.get(R.string.media_ab6df98c7b03)
            return null
        }
        val key = searchKey(session, query, name, singer)
        // Only fresh searches are checked against the in-flight key; load-more relies on the
        // loadingMore flag alone.
        if (reset) {
            if (loadingKey == key) return null
            loadingKey = key
            loading = true
        } else {
            loadingMore = true
        }
        return try {
            val result = service.searchSongs(
                session = session,
                keyword = query,
                page = nextPage,
                pageSize = SongSearchPageSize,
                name = name,
                singer = singer
            )
            // Drop the result if the search parameters changed while the request was running.
            if (currentKeyword.trim() == query && filterName == name && filterSinger == singer) {
                applyResult(result, reset, nextPage)
                loadedKey = searchKey(session, query, name, singer)
                errorText = ""
            }
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.message ?: AppStrings.get(R.string.media_3a5381160339)
            // A failed fresh search empties the list, while a failed load-more keeps the pages
            // already shown.
            if (reset) {
                items = emptyList()
                errorText = message
                loadedKey = null
            }
            message
        } finally {
            // Runs on success, failure and cancellation alike, so the flags cannot stay raised.
            if (reset) {
                loading = false
                loadingKey = null
            } else {
                loadingMore = false
            }
        }
    }

    internal fun resetListState() {
        page = 1
        items = emptyList()
        hasNext = false
        isGuestLimited = false
        errorText = ""
    }

    internal fun applyResult(
        result: SongSearchResult,
        reset: Boolean,
        loadedPage: Int
    ) {
        // A fresh page replaces the list and keeps the first item for each uuid.
        if (reset) {
            val seen = HashSet<String>()
            val unique = mutableListOf<SongListItem>()
            for (item in result.items) {
                if (seen.add(item.uuid)) {
                    unique.add(item)
                }
            }
            items = unique
            applySearchSummary(
                result = result,
                selectedSinger = filterSinger,
                onSearchHintChanged = { searchHint = it },
                onRefineHintChanged = { refineHint = it },
                onSearchNameChanged = { searchName = it },
                onSearchResolvedSingerChanged = { searchResolvedSinger = it },
                currentBaseFacets = baseSingerFacets,
                onBaseFacetsChanged = { baseSingerFacets = it },
                onSingerFacetsChanged = { singerFacets = it }
            )
        } else {
            val existing = items
            val appended = mutableListOf<SongListItem>()
            for (item in result.items) {
                if (existing.any { it.uuid == item.uuid }) continue
                appended.add(item)
            }
            items = existing + appended
            // If the page adds no new uuid, paging stops and page stays at loadedPage, even when
            // the server still reports more.
            if (appended.isEmpty()) {
                hasNext = false
                page = loadedPage
                return
            }
        }
        // A guest whose result has more pages is flagged as limited and paging stops. E.g. a
        // non-guest with hasNext true, non-empty items and loadedPage 2 gets page 3; a guest with
        // the same result keeps page 2.
        isGuestLimited = result.isGuest && result.hasNext
        hasNext = result.hasNext && result.items.isNotEmpty() && !isGuestLimited
        page = if (hasNext) loadedPage + 1 else loadedPage
    }

    internal fun searchKey(session: AuthSession?): String =
        searchKey(session, currentKeyword.trim(), filterName, filterSinger)

    internal fun searchKey(
        session: AuthSession?,
        keyword: String,
        name: String,
        singer: String
    ): String =
        listOf(session?.openid.orEmpty(), keyword, name, singer).joinToString(separator = "|")

}

/**
 * Publishes a fresh search's summary lines and singer facets. The facets of a search without a
 * singer filter are kept as the base set, so a filtered search that answers with no facets still
 * shows the singers of the whole result to choose from.
 */
private fun applySearchSummary(
    result: SongSearchResult,
    selectedSinger: String,
    onSearchHintChanged: (String) -> Unit,
    onRefineHintChanged: (String) -> Unit,
    onSearchNameChanged: (String) -> Unit,
    onSearchResolvedSingerChanged: (String) -> Unit,
    currentBaseFacets: List<SongSingerFacet>,
    onBaseFacetsChanged: (List<SongSingerFacet>) -> Unit,
    onSingerFacetsChanged: (List<SongSingerFacet>) -> Unit,
) {
    onSearchHintChanged(result.search.summary)
    onRefineHintChanged(result.refineHint)
    onSearchNameChanged(result.search.name)
    onSearchResolvedSingerChanged(result.search.resolvedSinger)
    if (selectedSinger.isBlank()) {
        onBaseFacetsChanged(result.singerFacets)
        onSingerFacetsChanged(result.singerFacets)
    } else {
        // A filtered search never replaces the base set; it only changes the facets on display.
        onSingerFacetsChanged(result.singerFacets.ifEmpty { currentBaseFacets })
    }
}
