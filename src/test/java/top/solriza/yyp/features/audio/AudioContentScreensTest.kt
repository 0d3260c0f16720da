/*
 * Robolectric Compose tests drive the audio portal and the category list screens against a stub
 * server shared by the whole class. Navigation callbacks only record into local lists and
 * counters, so each assertion checks which path or prompt a tap produced. The portal test checks
 * that a category tile yields a list path carrying its category. The list test waits for remote
 * items, opens a free item, then taps a members-only item, which must reach the membership
 * callback and leave the opened paths unchanged.
 */
package top.solriza.yyp.features.audio

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class AudioContentScreensTest {
    @get:Rule
    val compose = createHostedComposeRule()

    @Test
    fun portalOpensACategoryList() {
        val opened = mutableListOf<String>()
        compose.setContent { AudioContentHomeScreen(onBack = {}, onOpenProductPath = { opened += it }) }
        compose.onNodeWithText("古诗词").performClick()
        // The opened path doubles as the failure message, so a broken assertion shows the path
        // actually produced.
        assertTrue(opened.single(), opened.single().startsWith("/audio/list?") && "category=poetry" in opened.single())
    }

    @Test
    fun categoryListOpensItemsAndSendsMembersOnlyOnesToTheMembershipPage() {
        val opened = mutableListOf<String>()
        var vipOpened = 0
        compose.setContent {
            AudioContentListScreen(
                session = null,
                query = AudioContentListQuery(title = "每日粤听", category = "daily_voice"),
                onBack = {},
                onOpenProductPath = { opened += it },
                onOpenProfileVip = { vipOpened++ },
                onRequireLogin = {},
            )
        }
        // List items arrive asynchronously from the stub server, so the test waits up to 30
        // seconds for the first title before tapping anything.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("早晨饮茶")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("每日一段粤语，坚持打卡").assertExists()
        compose.onNodeWithText("早晨饮茶").performClick()
        assertTrue(opened.single().startsWith("/audio/detail?uuid=voice-morning-tea&accessToken="))

        // "落雨天" sits below the first visible rows, so the lazy list is scrolled to it before it
        // can be clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("落雨天"))
        compose.onNodeWithText("落雨天").performClick()
        // Tapping a members-only item shows a membership prompt instead of navigating; its button
        // bumps vipOpened, and opened still holding one path proves no detail path was added.
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(1, vipOpened)
        assertEquals(1, opened.size)
    }

    /**
     * As a class rule, one stub server instance serves every test in this class.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
