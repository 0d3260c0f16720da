/*
 * Drives each Crat screen under Robolectric against one StubServerRule server that the whole class
 * shares through the class rule. The screens get navigation as lambdas. The tests record every
 * path handed to the open callback in opened, and every membership prompt as a count in vipOpened,
 * then assert on those records instead of following navigation. Each test sets its content, waits
 * for text loaded from the server, taps through one flow and checks the recorded paths or the
 * labels that follow.
 */
package top.solriza.yyp.features.crat

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class CratScreensTest {
    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * No order is given for this rule or the compose rule, so JUnit does not fix which of the two
     * wraps the other.
     */
    @get:Rule
    val mediaSession = MediaSessionServiceRule()

    /**
     * The session handed to every screen that loads data. The bucket test shows this user as a
     * non-member, so every bucket after the first is locked.
     */
    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * JUnit builds a new test instance per method, so this list starts empty in every test and
     * collects paths in the order the screen asks for them.
     */
    private val opened = mutableListOf<String>()
    private var vipOpened = 0

    /**
     * Polls the semantics tree for up to 30 seconds until some node shows the text. It runs before
     * the first tap because these screens load from the server after composition.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun homeOpensEachPractice() {
        compose.setContent { CratHomeScreen(onBack = {}, onOpenProductPath = { opened += it }) }
        // Each entry is scrolled into view before it is clicked, since later entries may sit below
        // the visible part of the list. The click order here is the order asserted on the next
        // line.
        listOf("汉字学习", "词语测速", "朗读测试").forEach {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it))
            compose.onNodeWithText(it).performClick()
        }
        assertEquals(listOf("/crat/char-bucket", "/crat/test?mode=word", "/crat/article-test"), opened)
    }

    @Test
    fun charBucketsOpenAPageInTheChosenOrderAndLockedOnesOpenMembership() {
        compose.setContent {
            CratBucketScreen(CratBucketKind.Char, user, {}, { opened += it }, { vipOpened++ })
        }
        waitFor("第 1-100 个")
        // 130 characters in groups of 100 makes two buckets: 1–100 and 101–130.
        compose.onNodeWithText("共 130 个汉字，每组 100 个").assertExists()
        // Choosing PDF order before tapping a bucket is what makes the opened path carry sort=pdf.
        compose.onNodeWithText("PDF 顺序").performClick()
        compose.onNodeWithText("第 1-100 个").performClick()
        // The second bucket is locked for this user, so tapping it calls the membership lambda
        // instead of adding a path. That is why opened holds one entry and vipOpened is 1.
        compose.onNodeWithText("第 101-130 个").performClick()
        assertEquals(listOf("/crat/char?page=1&sort=pdf"), opened)
        assertEquals(1, vipOpened)
    }

    @Test
    fun charLearningSendsSelectedReadingsToTheNotebook() {
        // Opens page 1 in pdf sort; the page heading below uses an en dash, unlike the bucket
        // label.
        compose.setContent { CratCharLearningScreen(user, 1, "pdf", {}, { opened += it }, { vipOpened++ }) }
        waitFor("一")
        compose.onNodeWithText("第 1–100 个").assertExists()
        compose.onNodeWithText("选择").performClick()
        compose.onNodeWithText("一").performClick()
        compose.onNodeWithText("已选 1 个汉字").assertExists()
        compose.onNodeWithText("下一步").performClick()
        // The notebook path arrives URL-encoded, and decoding lets the test find the character and
        // its jyutping as plain text. single() also fails if more than one path was opened.
        val path = URLDecoder.decode(opened.single(), "UTF-8")
        assertTrue(path, path.startsWith("/vocabulary-notebook/add?") && "一" in path && "jat1" in path)
    }

    @Test
    fun wordLearningShowsThePageAndSendsAWordToTheNotebook() {
        compose.setContent { CratWordLearningScreen(user, 1, {}, { opened += it }, { vipOpened++ }) }
        waitFor("齊")
        compose.onNodeWithText("按区间学习词语").assertExists()
        compose.onNodeWithText("从第 1 个开始播放").assertExists()
        compose.onNodeWithText("选择").performClick()
        compose.onNodeWithText("齊").performClick()
        compose.onNodeWithText("已选 1 个词语").assertExists()
        compose.onNodeWithText("下一步").performClick()
        val path = URLDecoder.decode(opened.single(), "UTF-8")
        // The card shows 齊, but the path carries the whole word 一齊 with its two-syllable reading.
        assertTrue(path, "一齊" in path && "jat1 cai4" in path)
    }

    @Test
    fun speedTestRunsFromStartToReviewWithPinyin() {
        compose.setContent { CratTestScreen(user, CratSampleMode.Char, {}, { opened += it }) }
        // The char sample has 40 items, as CratServiceTest also checks, and the intro shows that
        // count before the start.
        waitFor("本次共 40 题")
        compose.onNodeWithText("开始").performClick()
        // Starting shows a two-minute countdown at 02:00. Stopping ends the run early and leads to
        // the review with its retry button.
        compose.onNodeWithText("02:00").assertExists()
        compose.onNodeWithText("停止").performClick()
        compose.onNodeWithText("再测一次").assertExists()
        // The toggle relabels itself, so the hide label appearing confirms the pinyin was switched
        // on.
        compose.onNodeWithText("显示拼音").performClick()
        compose.onNodeWithText("隐藏拼音").assertExists()
    }

    @Test
    fun articleCollectionsSwitchTabsAndOpenAnArticle() {
        compose.setContent { CratArticleListScreen(user, {}, { opened += it }, { vipOpened++ }) }
        waitFor("图书馆")
        compose.onNodeWithText("口语").performClick()
        compose.onNodeWithText("去图书馆").performClick()
        // startsWith lets more query parameters follow the uuid; the message argument prints the
        // actual path if the check fails.
        assertTrue(opened.single(), opened.single().startsWith("/audio/detail?uuid=crat-spoken-library"))
    }

    @Test
    fun articleTestGoesThroughItsStages() {
        // Only a back callback is given, so the stages are checked through their on-screen labels:
        // prepare, start reading, reading, done, read again.
        compose.setContent { CratArticleTestScreen(user, {}) }
        waitFor("开始准备")
        compose.onNodeWithText("开始准备").performClick()
        compose.onNodeWithText("开始朗读").performClick()
        compose.onNodeWithText("朗读中").assertExists()
        compose.onNodeWithText("完成").performClick()
        compose.onNodeWithText("再读一次").assertExists()
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
