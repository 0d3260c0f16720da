/*
 * Renders the login screen and the privacy consent screen on their own, with every callback
 * appending to an events list. The final list shows which taps reached a callback and in what
 * order, so a tap that should be blocked shows up as a missing entry.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.testing.createHostedComposeRule

/** The login screen and the privacy consent the app starts with. */
@RunWith(RobolectricTestRunner::class)
class ShellScreensTest {
    /**
     * No effect context is passed, so the compose rule keeps its default.
     */
    @get:Rule
    val compose = createHostedComposeRule()

    @Test
    fun loginStartsOnlyOnceTheAgreementIsTicked() {
        val events = mutableListOf<String>()
        compose.setContent {
            LoginScreen(
                session = null, isAuthenticating = false, authMessage = null,
                canUseGoogleLogin = false, canUseWechatLogin = true, canUseHuaweiLogin = true, canUseDevLogin = false,
                onGoogleLogin = { events += "google" }, onWechatLogin = { events += "wechat" },
                onAppleLogin = { events += "apple" }, onHuaweiLogin = { events += "huawei" },
                onDebugLogin = { events += "dev" }, onBack = { events += "back" },
                onOpenExternalUrl = { events += it },
            )
        }
        // With canUseGoogleLogin and canUseDevLogin false, neither of those buttons is shown.
        compose.onNodeWithText("Google 登录").assertDoesNotExist()
        compose.onNodeWithText("开发者登录").assertDoesNotExist()
        // The agreement link hands AppConfig.userAgreementUrl to onOpenExternalUrl, which makes it
        // the first event.
        compose.onNodeWithText("用户协议").performScrollTo().performClick()

        // The agreement is not yet ticked, so this tap shows a notice and records nothing.
        compose.onNodeWithText("微信登录").performClick()
        compose.onNodeWithText("请先阅读并同意《用户协议》和《隐私政策》").assertExists()
        // The notice is closed through its clickable node that carries 提示.
        compose.onNode(hasText("提示") and hasClickAction()).performClick()
        // The unticked checkbox is found by its content description, and tapping it ticks the
        // agreement.
        compose.onNodeWithContentDescription("未同意").performScrollTo().performClick()
        compose.onNodeWithText("微信登录").performClick()
        compose.onNodeWithText("华为账号登录").performClick()

        // Only one "wechat" entry appears, from the tap after ticking; Huawei login then goes
        // through with no further tick.
        compose.runOnIdle { assertEquals(listOf(AppConfig.userAgreementUrl, "wechat", "huawei"), events) }
    }

    @Test
    fun consentOpensItsDocumentsAndEndsWithAgreeOrDisagree() {
        val events = mutableListOf<String>()
        compose.setContent {
            PrivacyConsentScreen(onAccept = { events += "agree" }, onDecline = { events += "decline" }, onOpenDocument = { events += it })
        }
        // Each document link hands its URL to onOpenDocument, in the order tapped.
        compose.onNodeWithText("《用户协议》").performScrollTo().performClick()
        compose.onNodeWithText("《隐私政策》").performScrollTo().performClick()
        compose.onNodeWithText("不同意").performClick()
        // The agree button is still there after 不同意, so both outcomes reach their callbacks in
        // order.
        compose.onNodeWithText("同意").performClick()

        compose.runOnIdle {
            assertEquals(listOf(AppConfig.userAgreementUrl, AppConfig.privacyPolicyUrl, "decline", "agree"), events)
        }
    }
}
