/*
 * Drives VideoEpisodeListViewModel directly with a real VideoEpisodeService against a stub server
 * shared by the whole class. Every load call is given the session, query, service and page size.
 * The tests cover a guest (one full page plus the filter options, then a login gate on loadMore),
 * a signed-in user paging to the end, and a reload with tag and speech-rate filters.
 */
package top.solriza.yyp.features.video

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule

/** The episode list's paging, filters and guest gate against the stub. */
@RunWith(RobolectricTestRunner::class)
class VideoEpisodeListViewModelTest {
    private val service = VideoEpisodeService()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    @Test
    fun guestsGetTheFirstPageAndTheFiltersThenAreAskedToLogIn() = runBlocking {
        val viewModel = VideoEpisodeListViewModel()
        viewModel.loadInitialIfNeeded(null, VideoEpisodeListQuery(), service, VideoEpisodePageSize)
        // A guest still gets a full first page, and hasNext is true, so more episodes exist but
        // sit behind the login gate.
        assertEquals(VideoEpisodePageSize, viewModel.items.size)
        assertTrue(viewModel.isGuest)
        assertTrue(viewModel.hasNext)
        assertEquals(listOf("slow", "normal", "fast"), viewModel.speechRates.map { it.value })
        assertTrue(viewModel.tags.any { it.slug == "travel" })
        // For a guest, loadMore returns RequiresLogin and leaves the items as they were.
        val result = viewModel.loadMore(null, VideoEpisodeListQuery(), service, VideoEpisodePageSize)
        assertEquals(VideoEpisodeListLoadMoreResult.RequiresLogin, result)
        assertEquals(VideoEpisodePageSize, viewModel.items.size)
    }

    @Test
    fun signedInUsersLoadMoreUntilTheLastPage() = runBlocking {
        val viewModel = VideoEpisodeListViewModel()
        viewModel.loadInitialIfNeeded(session, VideoEpisodeListQuery(), service, VideoEpisodePageSize)
        assertFalse(viewModel.isGuest)
        // A single loadMore after the first page reaches the end: the result is Finished.
        val result = viewModel.loadMore(session, VideoEpisodeListQuery(), service, VideoEpisodePageSize)
        assertEquals(VideoEpisodeListLoadMoreResult.Finished, result)
        assertEquals(12, viewModel.items.size)
        // The two pages together hold 12 episodes with no repeated uuid, and hasNext is now false.
        assertEquals(12, viewModel.items.map { it.uuid }.toSet().size)
        assertFalse(viewModel.hasNext)
    }

    @Test
    fun tagAndSpeechRateNarrowTheList() = runBlocking {
        val viewModel = VideoEpisodeListViewModel()
        // Tag travel with speech rate normal leaves exactly two episodes, in this order.
        viewModel.reload(session, VideoEpisodeListQuery(tag = "travel", speechRate = "normal"), service, VideoEpisodePageSize)
        assertEquals(listOf("ep-siu-baa", "ep-daap-dik-si"), viewModel.items.map { it.uuid })
        // Non-members see VIP episodes locked.
        assertTrue(viewModel.items.all { it.mediaListAccessPresentation.isLocked })
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
