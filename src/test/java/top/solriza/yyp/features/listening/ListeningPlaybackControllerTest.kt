/*
 * Starts ListeningPlaybackController on the commute playlist fetched from a class-wide
 * StubServerRule server, then checks the queue it builds, the tracks it resolves and its error
 * message. The playlist is fetched lazily once per test instance. start() builds a fresh
 * controller each time and runs its suspend start under runBlocking, so no playback state carries
 * over between tests.
 */
package top.solriza.yyp.features.listening

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class ListeningPlaybackControllerTest {
    @get:Rule
    val mediaSession = MediaSessionServiceRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * lazy defers the fetch until first use inside a test, after the class rule has started the
     * server.
     */
    private val commute by lazy { runBlocking { ListeningService().fetchPlaylist(user, "9a8f3c1e-2b4d-4e6f-8a1b-1c2d3e4f5a01") } }

    private fun start(items: List<ListeningPlaylistItem>, startItemId: String): ListeningPlaybackController {
        val controller = ListeningPlaybackController(ApplicationProvider.getApplicationContext())
        runBlocking { controller.start(commute.playlist.uuid, commute.playlist.displayName, items, startItemId, user) }
        return controller
    }

    @Test
    fun queueStartsAtTheChosenItemWrapsAroundAndSkipsTheMembersOnlyOne() {
        val controller = start(commute.items, "item-commute-3")

        // item-commute-4 is a members-only audio: it does not resolve for this user and is left out.
        assertEquals(listOf("item-commute-3", "item-commute-5", "item-commute-1", "item-commute-2"), controller.queue.map { it.uuid })
        // The current item is the chosen one even though the queue wraps past the end of the list.
        assertEquals("item-commute-3", controller.currentItemId)
        assertEquals("", controller.errorMessage)
        val slowCard = controller.resolvedTracks.getValue("item-commute-5")
        assertEquals("每日打卡 · 慢速", slowCard.displaySubtitle)
        // The slow variant resolves to an audio URL ending in -slow.wav, with a subtitle naming
        // the slow reading.
        assertTrue(slowCard.audioUrl.endsWith("-slow.wav"))
        // Resolved tracks carry transcript paragraphs, which the full player shows as text.
        assertTrue(controller.resolvedTracks.getValue("item-commute-3").paragraphs.isNotEmpty())
    }

    @Test
    fun aQueueOfMembersOnlyItemsIsNotPlayedAndSaysWhy() {
        val controller = start(commute.items.filter { it.uuid == "item-commute-4" }, "item-commute-4")

        // When every item is refused the queue stays inactive, and errorMessage names the refused
        // item by its title.
        assertFalse(controller.hasActiveQueue)
        assertEquals("「落雨天」为会员专享内容，开通会员后即可收听", controller.errorMessage)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
