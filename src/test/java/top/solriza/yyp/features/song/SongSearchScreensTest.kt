/*
 * Checks the search home and results screens against the stub server by capturing every path they
 * ask to open. On the home screen, a blank search shows a dialog and opens nothing, while the
 * served singer chips and songs open the results and detail paths. On the results screen with no
 * session, tapping a song opens its detail. A search with no match offers a song request,
 * prefilled from the keyword.
 */
package top.solriza.yyp.features.song

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The search home and results pages as AppRouteDestination builds them, searching the stub's songs. */
@RunWith(RobolectricTestRunner::class)
class SongSearchScreensTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private val opened = mutableListOf<String>()

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeRefusesABlankKeywordAndOpensServedSingersAndSongs() {
        compose.setContent { SongSearchHomeScreen(onBack = {}, onOpenProductPath = { opened += it }) }
        // The singer chips come from the stub, so the test waits for one before interacting.
        compose.waitForText("麦家乐")

        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNodeWithText("请输入歌名或歌手再搜索").assertExists()
        compose.onNodeWithText("知道了").performClick()
        // Only the dialog appeared; the blank keyword produced no navigation.
        assertEquals(emptyList<String>(), opened)

        compose.onNodeWithText("麦家乐").performClick()
        // The song may sit below the fold, so the only scrollable node is scrolled until it is
        // composed.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("旧街坊"))
        compose.onNodeWithText("旧街坊").performClick()
        // The order matters: the singer's results path is opened first, then the song's detail
        // path with its "title-singer" label.
        assertEquals(
            listOf(songSearchListProductPath("麦家乐"), songDetailProductPath("song-0006", "旧街坊-陈嘉颖")),
            opened,
        )
    }

    @Test
    fun resultsOpenASongAndASongNotFoundLeadsToItsRequest() {
        compose.setContent {
            SongSearchListScreen(
                session = null,
                initialKeyword = "晚风",
                onBack = {},
                onOpenProductPath = { opened += it },
                onRequireLogin = {},
            )
        }
        compose.waitForText("海旁的晚风")
        compose.onNodeWithText("海旁的晚风").performClick()

        // A keyword of two space-separated parts: the request path below receives "维港夜色" as the
        // song and "区晓岚" as the singer.
        compose.onNode(hasSetTextAction()).performTextReplacement("维港夜色 区晓岚")
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.waitForText("没有找到这首歌")
        compose.onNodeWithText("去点歌").performClick()
        assertEquals(
            listOf(songDetailProductPath("song-0001", "海旁的晚风-区晓岚"), songFeedbackSubmitProductPath("维港夜色", "区晓岚")),
            opened,
        )
    }
}
