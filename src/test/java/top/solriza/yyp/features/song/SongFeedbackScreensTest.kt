/*
 * Exercises the song request pages against the stub server: the list with its statuses, a
 * request's detail, and the submit form's validation, creation and duplicate handling. Each screen
 * gets the seed user. Navigation is captured by appending every requested path to `opened`, which
 * the tests then compare with the path helpers. The stub is a class rule, so a request created in
 * one test may still be on the server when another test of this class runs.
 */
package top.solriza.yyp.features.song

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The song request pages as AppRouteDestination builds them, for the seed user's requests. */
@RunWith(RobolectricTestRunner::class)
class SongFeedbackScreensTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * A fresh list per test, because JUnit makes a new instance for each test.
     */
    private val opened = mutableListOf<String>()

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listShowsTheRequestsWithTheirStatusAndOpensOne() {
        compose.setContent { SongFeedbackListScreen(session = user, onBack = {}, onOpenProductPath = { opened += it }) }
        compose.waitForText("维港夜色")
        compose.onNodeWithText("已上架").assertExists()
        compose.onNodeWithText("处理中").assertExists()

        compose.onNodeWithText("维港夜色").performClick()
        // The expected path comes from the same helper the screen uses, so it stays right if the
        // path format changes.
        assertEquals(listOf(songFeedbackDetailProductPath("feedback-0002")), opened)
    }

    @Test
    fun detailShowsTheStepsAndTheRemark() {
        compose.setContent { SongFeedbackDetailScreen(session = user, uuid = "feedback-0001", onBack = {}) }
        compose.waitForText("茶餐厅")
        compose.onNodeWithText("标注粤拼").assertExists()
        compose.onNodeWithText("已经上架，搜索“茶餐厅”就能找到。").assertExists()
    }

    @Test
    fun requestNeedsBothFieldsAndIsCreatedOnceThenReportedAsAlreadyAsked() {
        compose.setContent {
            SongFeedbackSubmitScreen(
                session = user,
                initialSongName = "",
                initialSinger = "区晓岚",
                onBack = {},
                onOpenProductPath = { opened += it },
            )
        }
        // The song name starts empty while the singer is prefilled, so submitting here must raise
        // the missing-fields dialog.
        compose.onNodeWithText("提交点歌").performClick()
        compose.onNodeWithText("请填写歌名和歌手。").assertExists()
        compose.onNodeWithText("好的").performClick()

        // Finds the song field by its placeholder text; the singer field keeps its initial value.
        compose.onNodeWithText("请输入歌名").performTextReplacement("半山夜景")
        compose.onNodeWithText("提交点歌").performClick()
        compose.waitForText("提交成功")
        // "再点一首" resets the form, which is why both fields are filled again below.
        compose.onNodeWithText("再点一首").performClick()

        // Fields come in tree order: the first is the song name and the second the singer.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("半山夜景")
        fields[1].performTextReplacement("区晓岚")
        compose.onNodeWithText("提交点歌").performClick()
        // The same song and singer sent a second time are reported as already requested and are
        // not created again.
        compose.waitForText("这首歌已经点过了")
        compose.onNodeWithText("查看进度").performClick()
        // single() proves the first successful submit navigated nowhere. The uuid is assigned by
        // the stub, so only its prefix is checked.
        assertTrue(opened.single().startsWith("/profile/feedbacks/detail?uuid=feedback-"))
    }
}
