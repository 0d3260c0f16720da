/*
 * Holds paged state for two article lists, a written and a spoken collection, each fetched through
 * AudioContentService with its own category query, page counter and has-next flag. A full load
 * (loadIfNeeded or reload) clears both lists and fetches page 1 of each in turn, while loadMore
 * appends the next page of whichever tab is active. A session key taken from the session's openid
 * records what was last loaded, so that loadIfNeeded skips repeat work. A generation counter lets
 * a full load make any loadMore result that is still in flight stale.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.AudioContentListItem
import top.solriza.yyp.features.audio.AudioContentListQuery
import top.solriza.yyp.features.audio.AudioContentListResult
import top.solriza.yyp.features.audio.AudioContentService
import top.solriza.yyp.features.learningbasics.LearningUiMessageState

private const val CratArticleWrittenTab = 0

private const val CratArticleSpokenTab = 1

private const val CratArticlePageSize = 30

class CratArticleListViewModel : ViewModel() {
    /**
     * Decides which list loadMore extends; selectTab keeps it at 0 or 1.
     */
    var activeTab by mutableIntStateOf(CratArticleWrittenTab)
        private set
    var writtenItems by mutableStateOf<List<AudioContentListItem>>(emptyList())
        private set
    var spokenItems by mutableStateOf<List<AudioContentListItem>>(emptyList())
        private set
    /**
     * Holds the next page to request while the has-next flag is true, so after page 1 arrives with
     * more to come it is 2.
     */
    var writtenPage by mutableIntStateOf(1)
        private set
    var spokenPage by mutableIntStateOf(1)
        private set
    var writtenHasNext by mutableStateOf(false)
        private set
    var spokenHasNext by mutableStateOf(false)
        private set
    /**
     * Starts true so the first frame shows loading before loadIfNeeded has run.
     */
    var loading by mutableStateOf(true)
        private set
    var loadingMore by mutableStateOf(false)
        private set
    var errorMessage: String by LearningUiMessageState()
        private set

    /**
     * Key of the last successful load; loadingKey below is set only while a full load runs and is
     * cleared in its finally block.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    /**
     * Bumped by every full load so that loadMore can detect that its request was overtaken.
     */
    private var loadGeneration = 0

    fun selectTab(tab: Int) {
        // Out-of-range values are clamped, e.g. 5 becomes 1 and -1 becomes 0.
        activeTab = tab.coerceIn(CratArticleWrittenTab, CratArticleSpokenTab)
    }

    suspend fun loadIfNeeded(session: AuthSession?, service: AudioContentService) {
        val sessionKey = sessionKey(session)
        // A signed-out call yields the empty key, so repeated signed-out calls also count as
        // already loaded.
        if (loadedKey == sessionKey || loadingKey == sessionKey) return
        loadAll(session = session, service = service, sessionKey = sessionKey)
    }

    suspend fun reload(session: AuthSession?, service: AudioContentService) {
        // Ignores loadedKey and so always refetches, but loadAll still returns early when a load
        // for the same key is running.
        loadAll(session = session, service = service, sessionKey = sessionKey(session))
    }

    suspend fun loadMore(session: AuthSession?, service: AudioContentService) {
        // Paging is refused during a full load, during another loadMore, or when the active tab
        // reports no further page.
        if (loading || loadingMore || !activeHasNext()) return
        val generation = loadGeneration
        loadingMore = true
        try {
            // The tab is captured before suspending, so a tab switch mid-request still applies the
            // result to the tab that asked for it.
            val tab = activeTab
            val nextPage = activePage(tab)
            val result = service.fetchList(
                session = session,
                query = queryFor(tab),
                page = nextPage,
                pageSize = CratArticlePageSize,
            )
            // A full load that started during this request makes its result outdated.
            if (generation != loadGeneration) return
            applyResult(tab = tab, result = result, reset = false, loadedPage = nextPage)
            loadedKey = sessionKey(session)
        } catch (exception: CancellationException) {
            // Cancellation is rethrown rather than shown as an error message.
            throw exception
        } catch (exception: Exception) {
            errorMessage = exception.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a)
        } finally {
            // If a full load began meanwhile, it has already reset loadingMore and owns the state
            // now.
            if (generation == loadGeneration) loadingMore = false
        }
    }

    private suspend fun loadAll(
        session: AuthSession?,
        service: AudioContentService,
        sessionKey: String,
    ) {
        if (loadingKey == sessionKey) return
        loadingKey = sessionKey
        loading = true
        // Any loadMore awaiting a response sees a different generation and drops its result.
        loadGeneration++
        loadingMore = false
        errorMessage = ""
        // Both lists are emptied before fetching, so items from a previous session never show
        // during the load.
        writtenItems = emptyList()
        spokenItems = emptyList()
        writtenPage = 1
        spokenPage = 1
        writtenHasNext = false
        spokenHasNext = false
        try {
            // The two fetches run one after the other; if the written fetch throws, the spoken one
            // is skipped, both lists stay empty and loadedKey is left unchanged, so loadIfNeeded
            // will try again.
            val writtenResult = service.fetchList(
                session = session,
                query = queryFor(CratArticleWrittenTab),
                page = 1,
                pageSize = CratArticlePageSize,
            )
            val spokenResult = service.fetchList(
                session = session,
                query = queryFor(CratArticleSpokenTab),
                page = 1,
                pageSize = CratArticlePageSize,
            )
            applyResult(CratArticleWrittenTab, writtenResult, reset = true, loadedPage = 1)
            applyResult(CratArticleSpokenTab, spokenResult, reset = true, loadedPage = 1)
            loadedKey = sessionKey
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            errorMessage = exception.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_4ab6241d)
        } finally {
            // Runs on success, failure and cancellation alike, so the flags never stay stuck.
            loading = false
            loadingKey = null
        }
    }

    private fun applyResult(
        tab: Int,
        result: AudioContentListResult,
        reset: Boolean,
        loadedPage: Int,
    ) {
        if (tab == CratArticleWrittenTab) {
            writtenItems = mergeItems(writtenItems, result.items, reset)
            writtenHasNext = result.hasNext
            // With loadedPage 3, hasNext gives 4; otherwise it stays 3, and loadMore stops because
            // the flag is false.
            writtenPage = if (result.hasNext) loadedPage + 1 else loadedPage
        } else {
            spokenItems = mergeItems(spokenItems, result.items, reset)
            spokenHasNext = result.hasNext
            spokenPage = if (result.hasNext) loadedPage + 1 else loadedPage
        }
    }

    // Appends only incoming items whose uuid is not already in the current list.
    private fun mergeItems(
        current: List<AudioContentListItem>,
        incoming: List<AudioContentListItem>,
        reset: Boolean,
    ): List<AudioContentListItem> {
        // A full load replaces the list outright.
        if (reset) return incoming
        val seen = current.mapTo(mutableSetOf()) { it.uuid }
        // For example, current uuids a,b and incoming b,c give a,b,c.
        return current + incoming.filter { it.uuid !in seen }
    }

    private fun activePage(tab: Int): Int =
        if (tab == CratArticleWrittenTab) writtenPage else spokenPage

    private fun activeHasNext(): Boolean =
        if (activeTab == CratArticleWrittenTab) writtenHasNext else spokenHasNext

    private fun queryFor(tab: Int): AudioContentListQuery =
        if (tab == CratArticleWrittenTab) {
            AudioContentListQuery(
                title = AppStrings.get(R.string.learning_crat_article_list_view_model_3270325b),
                category = "crat_written_collection",
            )
        } else {
            AudioContentListQuery(
                title = AppStrings.get(R.string.learning_crat_article_list_view_model_34f61a61),
                category = "crat_spoken_collection",
            )
        }

    /**
     * A null session or a null openid both give the empty string.
     */
    private fun sessionKey(session: AuthSession?): String = session?.openid.orEmpty()
}
