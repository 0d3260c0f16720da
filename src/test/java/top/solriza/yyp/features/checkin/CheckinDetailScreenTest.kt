/*
 * Compose tests for the check-in detail screen viewed as a guest. show clears the shared detail
 * cache and hosts the screen with auto-play off. Its callbacks record opened paths and login
 * requests for the assertions. The tests cover today's card with its vocabulary link and the login
 * prompt for favouriting. They also cover reading settings that step up and persist, and a
 * members-only card that hides its text.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.features.checkin.CheckinServiceTest.Companion.MembersOnlyUuid
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class CheckinDetailScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    private val opened = mutableListOf<String>()
    private var loginRequests = 0

    /**
     * Waits up to 30 seconds for any node with the text, since the card loads from the stub
     * server.
     */
    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun show(uuid: String) {
        // The detail cache outlives a single screen, so it is cleared to make each test load the
        // card from the stub server rather than from an earlier test.
        CheckinService.clearDetailCache()
        compose.setContent {
            CheckinDetailScreen(
                session = null,
                uuid = uuid,
                accessToken = "",
                autoPlayCard = false,
                onBack = {},
                onRequireLogin = { loginRequests += 1 },
                onOpenProductPath = { opened += it },
                onOpenExternalUrl = {}
            )
        }
    }

    @Test
    fun guestReadsTodaysCardOpensAWordAndIsAskedToLogInToFavourite() {
        // Id "1" fetches today's card, which the service tests show resolves to TodayUuid.
        show("1")

        compose.waitForText("下雨了，记得带伞。出门前看看天气预报。")
        compose.onNodeWithText("落雨天").assertExists()
        compose.onNodeWithText("记得").assertExists()
        // Vocabulary entries lie below the card, so the scrollable container is scrolled to "带遮"
        // before the tap.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("带遮"))
        compose.onNodeWithText("带遮").performClick()
        // Tapping a vocabulary entry opens its vocabulary detail by uuid.
        assertTrue(opened.single().startsWith("/vocabulary/detail?uuid=b2e4c1d0-1a2b-4c3d-8e9f-0a1b2c3d4e02"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("阿明"))

        // A guest tapping favourite gets the login notice, and "去登录" adds exactly one login
        // request.
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithText("登录后才能收藏、点赞和提交打卡。").assertExists()
        compose.onNodeWithText("去登录").performClick()
        assertEquals(1, loginRequests)
    }

    @Test
    fun readingSettingsStepUpAndAreKept() {
        show("1")
        compose.waitForText("下雨了，记得带伞。出门前看看天气预报。")

        compose.onNodeWithContentDescription("设置").performClick()
        // One tap on the first "增加" stepper leads to a saved sentence repeat count of 2.
        compose.onAllNodesWithContentDescription("增加").onFirst().performClick()
        compose.onNodeWithText("粤拼").performClick()

        val saved = CheckinSettingsStore(ApplicationProvider.getApplicationContext()).loadDetailSettings()
        assertEquals(2, saved.sentenceRepeatCount)
        assertEquals(CheckinTextDisplayMode.Jyutping, saved.textDisplayMode)
        // In Jyutping mode the card shows the romanised line in place of the characters.
        compose.onNodeWithText("lok6 jyu5 laa1 gei3 dak1 daai3 ze1").assertExists()
    }

    @Test
    fun membersOnlyCardHidesItsTextAndLeadsToTheMembershipPage() {
        show(MembersOnlyUuid)

        compose.waitForText("开通会员")
        // The locked card's sentence text ("请问") is absent, and the membership button adds only
        // "/profile/vip" to the opened paths.
        compose.onNodeWithText("请问").assertDoesNotExist()
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(listOf("/profile/vip"), opened)
    }
}
