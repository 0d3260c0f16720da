/*
 * Drives SongDetailScreen against the stub server through three paths: word and line playback with
 * the members-only gate, adding and removing a favourite together with the persisted playback
 * settings, and the refusal shown when there is no session. The stub is a class rule, so one
 * server serves every test here. The media session rule wraps the compose host, which surrounds
 * each screen with the player service. Each test renders the screen with `show` and waits on
 * visible text with `waitForText`, because every load and state change reaches the UI
 * asynchronously.
 */
package top.solriza.yyp.features.song

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The song detail screen as AppRouteDestination builds it, loading from the stub. */
@RunWith(RobolectricTestRunner::class)
class SongDetailScreenTest {
    companion object {
        /**
         * Started once for the class, so any state the stub keeps persists from one test to the
         * next.
         */
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * JUnit builds a new instance for each test, so this count starts at 0 in every test.
     */
    private var vipRequests = 0

    /**
     * Text matching is exact by default, so a node reading "已收藏" does not satisfy a wait for "收藏".
     */
    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun show(uuid: String, session: AuthSession?) = compose.setContent {
        SongDetailScreen(
            session = session,
            uuid = uuid,
            fallbackTitle = "",
            onBack = {},
            onRequireVip = { vipRequests += 1 },
            onRequireLogin = {},
        )
    }

    @Test
    fun wordsAndLinesPlayPauseAndStopAndTheMembersOnlyLinesLeadToMembership() {
        show("song-0004", user)
        compose.waitForText("背")

        // A word plays on its own; the footer shows it playing until stopped.
        compose.onNodeWithText("背").performClick()
        // "暂停" appearing is the sign that playback started.
        compose.waitForText("暂停")
        compose.onNodeWithText("停止").performClick()
        // A line's button plays the line, and a second tap pauses it; play all then resumes.
        val playLine = compose.onAllNodesWithContentDescription("播放本句").onFirst()
        playLine.performClick()
        compose.waitForText("暂停")
        playLine.performClick()
        compose.waitForText("播放")
        // onNodeWithText requires exactly one match, so only one node may read "播放" at this point.
        compose.onNodeWithText("播放").performClick()
        compose.waitForText("暂停")
        compose.onNodeWithText("停止").performClick()
        compose.waitForText("播放")

        val locked = hasContentDescription("会员专享，开通后可播放")
        // Scrolls the only scrollable node until a locked line is composed, because lines far down
        // the list may not be in the tree yet.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(locked)
        compose.onAllNodes(locked).onFirst().performClick()
        compose.onNodeWithText("开通会员").performClick()
        // Exactly 1 proves that tapping the locked line only opens the prompt, and that only
        // "开通会员" calls onRequireVip.
        assertEquals(1, vipRequests)
    }

    @Test
    fun favouriteIsSavedAndRemovedAndSettingsAreKept() {
        show("song-0001", user)
        compose.waitForText("收藏")
        compose.onNodeWithText("收藏").performClick()
        compose.waitForText("收藏成功")
        compose.onNodeWithText("知道了").performClick()
        compose.onNodeWithText("已收藏").performClick()
        compose.waitForText("已取消收藏")
        compose.onNodeWithText("知道了").performClick()
        // After the removal the button reads "收藏" again rather than "已收藏".
        compose.waitForText("收藏")

        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("整句朗读").performClick()
        // A fresh store reads the value back, so this checks that the mode was persisted and not
        // only held in memory.
        val saved = SongSettingsStore(ApplicationProvider.getApplicationContext()).loadPlaybackSettings()
        assertEquals(SongPronunciationPlaybackMode.Synthetic, saved.pronunciationMode)
    }

    @Test
    fun withoutASessionTheSongAsksToLogIn() {
        // A null session makes the screen show the login message with a retry button instead of
        // loading the song.
        show("song-0001", null)
        compose.waitForText("登录后即可使用此功能。")
        compose.onNodeWithText("重试").assertExists()
    }
}
