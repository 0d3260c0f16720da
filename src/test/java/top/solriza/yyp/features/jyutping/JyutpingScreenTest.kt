/*
 * Exercises JyutpingScreen as a guest against a class-wide StubServerRule server, together with
 * JyutpingHistoryStore on the application context. Lookups, history taps and clearing go through
 * the screen. The history store is written directly before a test to seed the panel, and read
 * afterwards to check what the screen stored. The last test calls JyutpingService alone to show
 * that bad input is refused before any request.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class JyutpingScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signedOutLookupShowsReadingsAndMeaningsThenPlaysOne() {
        // The route is open, so the lookup goes out as a guest.
        val url = AppConfig.wordAudioUrl("haang4", "neoi")
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
        // can play it; here that is a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(500, 0))
        // The padded input checks that the screen trims what it looks up: the history then holds
        // the bare 行.
        compose.setContent { JyutpingScreen(session = null, initialText = "  行 ", onBack = {}) }

        compose.waitForText("走；步行")
        compose.onNodeWithText("行列；行业；银行").assertExists()
        // Once playback starts, the play button's description switches to its stop form.
        compose.onNodeWithContentDescription("播放 haang4").performClick()
        compose.onNodeWithContentDescription("停止播放 haang4").assertExists()
        // A successful lookup puts the term first in the history.
        assertEquals("行", JyutpingHistoryStore(ApplicationProvider.getApplicationContext()).load().first())
    }

    @Test
    fun tappingAHistoryEntrySearchesItAgain() {
        // Saving before setContent makes the entry show in the history panel on first composition.
        JyutpingHistoryStore(ApplicationProvider.getApplicationContext()).save("好")
        compose.setContent { JyutpingScreen(session = null, onBack = {}) }

        compose.onNodeWithText("好").performClick()
        compose.waitForText("喜爱；爱好")
    }

    @Test
    fun clearingHistoryEmptiesTheStoreAndThePanel() {
        JyutpingHistoryStore(ApplicationProvider.getApplicationContext()).save("好")
        compose.setContent { JyutpingScreen(session = null, onBack = {}) }

        compose.onNodeWithContentDescription("清空查询历史").performClick()
        compose.onNodeWithText("还没有查询记录").assertExists()
        // A new store instance reads back empty, so the clear reached storage as well as the
        // panel.
        assertTrue(JyutpingHistoryStore(ApplicationProvider.getApplicationContext()).load().isEmpty())
    }

    @Test
    fun lookupRefusesBlankAndOverTenCharactersBeforeAnyRequest() {
        val service = JyutpingService()
        val blank = runCatching { runBlocking { service.lookup("   ", null) } }.exceptionOrNull()
        // Eleven characters, one over the limit of ten.
        val long = runCatching { runBlocking { service.lookup("一二三四五六七八九十一", null) } }.exceptionOrNull()
        // The casts fail the test if nothing, or a different exception type, was thrown.
        assertEquals("请输入要查询的汉字", (blank as ApiException).message)
        assertEquals("一次最多查询 10 个字", (long as ApiException).message)
    }
}
