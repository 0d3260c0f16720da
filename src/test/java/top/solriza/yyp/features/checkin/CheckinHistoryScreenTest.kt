/*
 * Compose tests for the check-in history and my-records screens. The history test taps a free card
 * and a members-only card as a guest, then switches to the calendar tab, which must show the
 * current month and Chinese weekday labels. The records test lists the seed session's reading and
 * opens its card. It then shows that the records view model asks for login when it has no session.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.features.checkin.CheckinServiceTest.Companion.SubmittedUuid
import top.solriza.yyp.features.checkin.CheckinServiceTest.Companion.seedSession
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class CheckinHistoryScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    private val opened = mutableListOf<String>()
    private var vipRequests = 0
    private var loginRequests = 0

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun guestOpensAPastCardAndAMembersOnlyOneLeadsToMembership() {
        compose.setContent {
            // Callbacks are passed by position: back, open path, membership, then login.
            CheckinHistoryScreen(null, {}, { opened += it }, { vipRequests += 1 }, { loginRequests += 1 })
        }

        compose.waitForText("饮茶")
        // Of the two taps, one counts as a membership request and the other adds a single detail
        // path.
        compose.onNodeWithText("问路").performClick()
        compose.onNodeWithText("饮茶").performClick()
        assertEquals(1, vipRequests)
        assertEquals(listOf("/checkin/detail?uuid=6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9102"), opened)

        compose.onNodeWithText("日历").performClick()
        val today = LocalDate.now()
        // "可打卡" marks days that can still be read; it serves as the signal that the calendar has
        // loaded.
        compose.waitForText("可打卡")
        compose.onNodeWithText("${today.year}年${today.monthValue}月").assertExists()
        // The weekday row speaks the app's language, not the (English) system's.
        compose.onNodeWithText("六").assertExists()
    }

    @Test
    fun myRecordsListTheViewersReadingsAndAskGuestsToLogIn() {
        compose.setContent { CheckinMyRecordsScreen(seedSession, {}, { opened += it }, { loginRequests += 1 }) }

        compose.waitForText("你几点收工呀？今晚食乜嘢好呢？")
        compose.onNodeWithText("你几点收工呀？今晚食乜嘢好呢？").performClick()
        assertEquals(listOf("/checkin/detail?uuid=$SubmittedUuid"), opened)

        // A new view model with a null session calls its login callback instead of loading. The
        // count reaching 1 comes from this call alone, since the screen above had a session.
        CheckinMyRecordsViewModel().loadIfNeeded(null, CheckinService()) { loginRequests += 1 }
        assertEquals(1, loginRequests)
    }
}
