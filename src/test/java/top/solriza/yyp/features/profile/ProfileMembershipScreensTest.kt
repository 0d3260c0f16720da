/*
 * Covers the membership center, the order list and the redeem screen against the stub server.
 * Purchases and codes are driven through the UI, and outcomes are checked either on the screen or
 * by asking the stub through a fresh ProfileService. The order list and redeem screens need no
 * extra wiring beyond the toast host, which the order list gets through CompositionLocalProvider.
 * The per-test server rule matters because the buying test adds an order the other tests would
 * otherwise see.
 */
package top.solriza.yyp.features.profile

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.rememberAppToastHostState
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule
import top.solriza.yyp.testing.setContentShowing

@RunWith(AndroidJUnit4::class)
class ProfileMembershipScreensTest {
    // A fresh stub per test: buying creates an order.
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * The seed user, sent with an empty nickname.
     */
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    /**
     * Passes once any node's text equals the given string; times out and fails after 30 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun buyingCreatesAnUnpaidOrderAndReportsTheMissingWechat() {
        // setContentShowing sets the screen and waits for 年度会员, so the plans are loaded before the
        // buy button is tapped.
        compose.setContentShowing("年度会员") {
            ProfileMembershipCenterScreen(session, onBack = {}, onOpenProductPath = {}, onOpenWebDocumentUrl = {})
        }
        val buy = AppStrings.get(R.string.profile_vip_buy_now)
        // The buy button may be below the visible area, so it is scrolled to before the click.
        compose.onNodeWithText(buy).performScrollTo().performClick()
        waitForText(AppStrings.get(R.string.shell_dcf550b6730e))
        compose.onNodeWithText(AppStrings.get(R.string.shell_f7984c47a56a)).assertExists()

        // Page 1 of the orders, up to 15 per page.
        val orders = runBlocking { ProfileService().fetchOrders(session, 1, 15) }.items
        // The first page now holds three orders, the new one among them.
        assertEquals(3, orders.size)
        // The first plan is chosen until the user picks another.
        assertEquals("prepay" to "月度会员", orders.first().status to orders.first().desc)
        // The user right stays off, since the new order is unpaid.
        assertFalse(runBlocking { ProfileService().fetchUserRight(session) }.status)
    }

    @Test
    fun ordersListTheServerOrdersAndCopyTheTradeNumber() {
        compose.setContent {
            CompositionLocalProvider(LocalAppToastHostState provides rememberAppToastHostState()) {
                ProfileOrderListScreen(session = session, onBack = {})
            }
        }
        // Waits for a trade number from the stub's seeded orders before looking at the list.
        waitForText("wx20260905103000a1")
        compose.onNodeWithText(AppStrings.get(R.string.shell_3840a0a22356)).assertExists()
        // Index 0 takes the first copy action, whose order carries the trade number asserted
        // below.
        compose.onAllNodesWithText(AppStrings.get(R.string.shell_e8cd0d555670))[0].performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        // toString on a null text gives the string "null", so a missing clip fails the comparison
        // instead of throwing.
        assertEquals("wx20260905103000a1", clipboard?.primaryClip?.getItemAt(0)?.text.toString())
    }

    @Test
    fun aWrongRedeemCodeGetsTheServersMessage() {
        // The empty initial code leaves the field blank so the typed code is the only input.
        compose.setContent { ProfileRedeemScreen(session, initialInviteCode = "", onBack = {}) }
        compose.onNode(hasSetTextAction()).performTextReplacement("WRONG1")
        compose.onNodeWithText(AppStrings.get(R.string.profile_redeem_submit)).performClick()
        waitForText(AppStrings.get(R.string.shell_7d1e3a3d2a96))
        // The server's own rejection text is shown as is.
        compose.onNodeWithText("兑换码无效或已被使用").assertExists()
    }
}
