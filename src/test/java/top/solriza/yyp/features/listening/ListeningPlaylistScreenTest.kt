/*
 * Shows ListeningPlaylistScreen for the commute playlist with a lazily built
 * ListeningPlaybackController. Back presses are counted in backs, and the target uuids of opened
 * sources are collected in sources. Tests tap play, play a row, open its menu, sort a row and
 * delete the playlist. They then check the controller's queue and the playlist as ListeningService
 * fetches it fresh from the server.
 */
package top.solriza.yyp.features.listening

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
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
class ListeningPlaylistScreenTest {
    // A fresh server per test: the tests change the commute playlist.
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 2)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    private val commute = "9a8f3c1e-2b4d-4e6f-8a1b-1c2d3e4f5a01"
    /**
     * lazy builds the controller on its first use in show(), inside the test, after the rules have
     * started.
     */
    private val playback by lazy { ListeningPlaybackController(ApplicationProvider.getApplicationContext()) }
    private var backs = 0
    private val sources = mutableListOf<String>()

    private fun show() {
        compose.setContent {
            ListeningPlaylistScreen(user, commute, playback, onBack = { backs++ }, onOpenSource = { sources += it.targetUuid })
        }
        // Waiting for a row title makes sure the playlist has loaded before any tap.
        waitFor("早晨问候")
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Item uuids in server order, fetched anew on each call so that the polls see the latest
     * writes.
     */
    private fun itemsOnServer() = runBlocking { ListeningService().fetchPlaylist(user, commute) }.items.map { it.uuid }

    // One start per test: under the test's dispatcher a start resumes off the main thread, where a
    // second one would reach the connected media controller.
    @Test
    fun playAllStartsAtTheFirstItem() {
        show()
        compose.onNodeWithContentDescription("播放").performClick()
        // Polls because the start runs after the tap returns; play-all puts item 1 first.
        compose.waitUntil(10_000) { playback.queue.firstOrNull()?.uuid == "item-commute-1" }
        assertEquals(commute, playback.playlistUuid)
    }

    @Test
    fun aRowPlaysFromItselfAndItsMenuOpensItsSourceAndRemovesIt() {
        // Robolectric plays a track at once; repeating the one chosen (the mode a user last picked, kept in
        // the settings) keeps the player off the others.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("yyp_settings", Context.MODE_PRIVATE)
            .edit().putString("listening_playback_mode", ListeningPlaybackMode.RepeatOne.wireValue).commit()
        show()
        // Matching both texts picks the row with that title and the original-reading subtitle,
        // which is item 2.
        compose.onNode(hasText("饮茶") and hasText("每日打卡 · 原声")).performClick()
        compose.waitUntil(10_000) { playback.queue.firstOrNull()?.uuid == "item-commute-2" }

        // Index 0 is the first row's menu; its source's target uuid goes to onOpenSource.
        compose.onAllNodesWithContentDescription("更多")[0].performClick()
        waitFor("查看来源")
        compose.onNodeWithText("查看来源").performClick()
        assertEquals(listOf("voice-morning-tea"), sources)

        // The same first row's menu is opened again to remove that row, which is item 1.
        compose.onAllNodesWithContentDescription("更多")[0].performClick()
        waitFor("移除")
        compose.onNodeWithText("移除").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("早晨饮茶")).fetchSemanticsNodes().isEmpty() }
        // The server keeps four items after the removal. The controller's queue drops item 1 as
        // well and still lacks item 4, which does not resolve for this user.
        assertEquals(listOf("item-commute-2", "item-commute-3", "item-commute-4", "item-commute-5"), itemsOnServer())
        assertEquals(listOf("item-commute-2", "item-commute-3", "item-commute-5"), playback.queue.map { it.uuid })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun sortingMovesARowDownForAccessibilityAndDeletingThePlaylistGoesBack() {
        show()
        compose.onNodeWithText("排序").performClick()
        // The row's drag handle carries a 下移 accessibility action that moves the row down one
        // place, so items 1 and 2 swap on the server.
        compose.onNode(hasContentDescription("拖动调整「早晨饮茶」的顺序"))
            .performCustomAccessibilityActionWithLabel("下移")
        compose.waitUntil(10_000) { itemsOnServer().take(2) == listOf("item-commute-2", "item-commute-1") }

        compose.onNodeWithContentDescription("删除听单").performClick()
        waitFor("确认删除")
        compose.onNodeWithText("确认删除").performClick()
        // Deleting the playlist calls onBack once, and the user is left with only the other
        // playlist.
        compose.waitUntil(10_000) { backs == 1 }
        assertEquals(listOf("睡前古诗"), runBlocking { ListeningService().fetchPlaylists(user) }.map { it.name })
    }
}
