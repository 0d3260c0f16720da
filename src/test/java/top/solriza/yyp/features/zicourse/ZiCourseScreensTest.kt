/*
 * Renders the course list, course detail and learning composables on their own, with a new stub
 * server for each test. Every navigation request lands in `opened` and every back result lands in
 * `returned`, so the asserts check the exact paths and states the screens hand to the app. The
 * rules run in order: the server sets its base URL before any screen loads, the media session rule
 * binds before learning audio plays, and compose comes last. Because data arrives asynchronously
 * from the stub, each step waits for its label before tapping.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The course list, a course and its learning screen as the app's routes call them, against the stub. */
@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class ZiCourseScreensTest {
    // A fresh server per test, so every test starts without a plan.
    @get:Rule(order = 0)
    val server = StubServerRule()

    /**
     * The learning screen plays audio through the app's media session, which needs this binding.
     */
    @get:Rule(order = 1)
    val mediaSession = MediaSessionServiceRule()

    // Effects resume on the test's main thread, as on a device: with the default dispatcher a screen's
    // state could be written from a network thread while the first frame is composed, and be missed.
    @get:Rule(order = 2)
    val compose = createHostedComposeRule(StandardTestDispatcher())

    /**
     * The arguments are positional: openid, token, nickname, avatar and login type.
     */
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * Collects each path passed to onOpenProductPath; it is empty at the start of every test.
     */
    private val opened = mutableListOf<String>()

    // Robolectric's player plays any recording for a second.
    @Before
    fun playAnyRecording() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }

    /**
     * onNodeWithText would fail at once while the stub's answer is still on its way, so this polls
     * for up to 20 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(timeoutMillis = 20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun guestsAreSentToTheProfile() {
        // With a null session the list offers a login button that leads to the profile route.
        compose.setContent { ZiCourseListScreen(session = null, onBack = {}, onOpenProductPath = { opened += it }) }

        waitForText("去登录")
        compose.onNodeWithText("去登录").performClick()
        // runOnIdle lets the click and its callback finish before the list is read.
        compose.runOnIdle { assertEquals(listOf("/profile"), opened) }
    }

    @Test
    fun aLockedCourseOpensReadOnlyAfterConfirming() {
        compose.setContent { ZiCourseListScreen(session = session, onBack = {}, onOpenProductPath = { opened += it }) }

        waitForText("21 ~ 36常用字")
        // The second course is locked, so tapping it asks first, and the read-only choice opens it
        // with readonly=1.
        compose.onNodeWithText("21 ~ 36常用字").performClick()
        compose.onNodeWithText("只读浏览").performClick()
        compose.runOnIdle { assertEquals(listOf("/course/zi/detail?courseId=zc-common-2&readonly=1"), opened) }
    }

    @Test
    fun aPlanGroupsTheDaysAndOnlyTheCurrentDayOpens() {
        compose.setContent {
            ZiCourseDetailScreen(session, "zc-common-1", isReadonly = false, onBack = {}, onOpenProductPath = { opened += it }, savedStateHandle = null)
        }

        // A course without a plan asks for one: 10 a day, raised to 15.
        waitForText("每天学习字数")
        // One tap of 增加 steps the daily count by five, from 10 to 15.
        compose.onNodeWithContentDescription("增加").performClick()
        compose.onNodeWithText("确定").performClick()
        waitForText("已加入学习，从第 1 天开始吧")
        // This second 确定 closes the dialog that confirms the course was added.
        compose.onNodeWithText("确定").performClick()
        waitForText("每天学习 15 字")

        // Day 2 is locked while nothing is learned, so it opens nothing and shows a notice
        // instead.
        compose.onNodeWithText("第 2 天").performClick()
        compose.onNodeWithText("请先学完前面的内容，再学这一天").assertExists()
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("第 1 天").performClick()
        // Only one path is recorded, the one from day 1. Sections are zero-based (day 1 is section
        // 0), and learnPerDay carries the plan's 15.
        compose.runOnIdle { assertEquals(listOf("/course/zi/learn?courseId=zc-common-1&section=0&learnPerDay=15"), opened) }
    }

    @Test
    fun aRightAnswerSavesTheCharacterAndTheProgressGoesBack() {
        // The plan is created through the service, at 5 a day, so the screen counts up to 5.
        runBlocking { ZiCourseService().addUserCourse(session, "zc-common-1", 5) }
        val returned = mutableListOf<ZiCourseLearningReturnState?>()
        showLearning(isReadonly = false, onBack = { returned += it })

        answerTheFirstCharacter()
        compose.onNodeWithText("继续学习").performClick()
        // A right answer followed by 继续学习 moves the counter from 1 to 2 of 5.
        compose.onNodeWithText("2 / 5").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()

        // The back result names the course, section 0 and the learning status. The server now has
        // index 0, the first character, as the last one learned.
        compose.runOnIdle { assertEquals(listOf(ZiCourseLearningReturnState("zc-common-1", 0, ZiCourseStatusLearning)), returned) }
        assertEquals(0, runBlocking { ZiCourseService().fetchCourseDetail(session, "zc-common-1") }.lastLearnedIndex)
    }

    @Test
    fun readOnlyLearningSavesNothing() {
        val returned = mutableListOf<ZiCourseLearningReturnState?>()
        // No plan is added here, and the screen runs read-only.
        showLearning(isReadonly = true, onBack = { returned += it })

        answerTheFirstCharacter()
        compose.onNodeWithText("继续学习").performClick()
        compose.onNodeWithContentDescription("返回").performClick()

        // Read-only learning hands back null and leaves lastLearnedIndex at -1, so nothing was
        // saved.
        compose.runOnIdle { assertEquals(listOf<ZiCourseLearningReturnState?>(null), returned) }
        assertEquals(-1, runBlocking { ZiCourseService().fetchCourseDetail(session, "zc-common-1") }.lastLearnedIndex)
    }

    private fun showLearning(isReadonly: Boolean, onBack: (ZiCourseLearningReturnState?) -> Unit) = compose.setContent {
        // learnPerDay 5 matches the plan made in the saving test.
        ZiCourseLearningScreen(session, "zc-common-1", targetSection = 0, targetIndex = -1, isReadonly = isReadonly, learnPerDay = 5, onBack = onBack)
    }

    // 的 reads dik1: the exam offers it among four readings.
    private fun answerTheFirstCharacter() {
        waitForText("1 / 5")
        compose.onNodeWithText("测验").performClick()
        waitForText("这个字怎么读？")
        // The click-action matcher picks the tappable option rather than any other node that shows
        // dik1.
        compose.onNode(hasText("dik1") and hasClickAction()).performClick()
        compose.onNodeWithText("提交答案").performClick()
        waitForText("回答正确！")
    }
}
