package top.solriza.yyp.features.listening

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class ListeningLibraryScreenTest {
    // A fresh server per test: the tests change the seed user's playlists.
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 2)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val opened = mutableListOf<String>()

    private fun show(): ListeningPlaybackController {
        val playback = ListeningPlaybackController(ApplicationProvider.getApplicationContext())
        compose.setContent { ListeningLibraryScreen(user, playback, onBack = {}, onOpenPlaylist = { opened += it }) }
        waitFor("通勤路上")
        return playback
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun namesOnServer() = runBlocking { ListeningService().fetchPlaylists(user) }.map { it.name }

    @Test
    fun cardsOpenTheirPlaylistAndANewPlaylistIsCreated() {
        show()
        compose.onNodeWithText("共 5 首").assertExists()
        compose.onNodeWithText("通勤路上").performClick()
        assertEquals(listOf("9a8f3c1e-2b4d-4e6f-8a1b-1c2d3e4f5a01"), opened)

        compose.onNodeWithContentDescription("新建听单").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("周末")
        compose.onNodeWithText("保存").performClick()
        waitFor("周末")
        assertEquals(listOf("周末", "通勤路上", "睡前古诗"), namesOnServer())
    }

    // The server's list is what is checked: a card's new state written back on the network thread is
    // not always recomposed under the test's effect context.
    @Test
    fun aSwipedCardIsRenamed() {
        show()
        // Every card has its actions under it; the second card's are the second ones.
        compose.onNodeWithText("睡前古诗").performTouchInput { swipeLeft() }
        compose.onAllNodesWithContentDescription("编辑听单")[1].performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("晚安古诗")
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10_000) { namesOnServer() == listOf("通勤路上", "晚安古诗") }
    }

    @Test
    fun aSwipedCardIsDeleted() {
        show()
        compose.onNodeWithText("睡前古诗").performTouchInput { swipeLeft() }
        compose.onAllNodesWithContentDescription("删除听单")[1].performClick()
        // The card slides back before the dialog opens.
        waitFor("删除")
        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(10_000) { namesOnServer() == listOf("通勤路上") }
    }

    @Test
    fun theMiniPlayerShowsWhilePlayingAndOpensThePlayer() {
        val playback = show()
        // Repeat one, so the first item stays the current one while the test looks at it.
        playback.cyclePlaybackMode()
        val commute = runBlocking { ListeningService().fetchPlaylist(user, "9a8f3c1e-2b4d-4e6f-8a1b-1c2d3e4f5a01") }
        runBlocking { playback.start(commute.playlist.uuid, commute.playlist.displayName, commute.items, "item-commute-1", user) }
        waitFor("早晨饮茶")
        compose.onNodeWithText("早晨饮茶").performClick()

        // The full player: its transcript, the mode button (cycled on) and the queue sheet.
        val lines = playback.currentTrack!!.paragraphs.map { it.plainText }
        compose.waitUntil(10_000) { lines.any { compose.onAllNodes(hasText(it, substring = true)).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithContentDescription("单曲循环").performClick()
        assertEquals(ListeningPlaybackMode.Shuffle, playback.playbackMode)
        compose.onNodeWithContentDescription("播放队列").performClick()
        waitFor("早晨问候")
    }
}
