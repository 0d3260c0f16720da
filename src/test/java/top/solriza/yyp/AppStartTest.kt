package top.solriza.yyp

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.testing.StubServerRule

/** The app from its start: MainActivity, the privacy consent, then the home tab or a linked route. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun start(link: String?, check: () -> Unit) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        link?.let { intent.data = Uri.parse(it) }
        ActivityScenario.launch<MainActivity>(intent).use {
            waitForText("同意")
            compose.onNodeWithText("同意").performClick()
            check()
        }
    }

    @Test
    fun afterTheConsentTheHomeTabShowsTheServedSections() = start(null) {
        waitForText("本周推荐")
        compose.onNodeWithText("首页").assertExists()
    }

    // The link waits behind the consent and opens its screen once it is agreed.
    @Test
    fun aYypLinkOpensItsScreenAfterTheConsent() = start("yyp://translate") {
        waitForText("还没有翻译")
    }

    // The served home carries the catalogue's learning-foundation cards.
    @Test
    fun theHomeLeadsToTheBeginnerLessons() = start(null) {
        waitForText("零基础入门")
        // The card's own click: scrolled into view, it may sit under the bottom navigation bar.
        compose.onNodeWithText("零基础入门").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("称呼（二）")
    }

    // Without the WeChat app the SDK's check fails, and the login says so.
    @Test
    fun wechatLoginWithoutWechatSaysItIsNotInstalled() = start(null) {
        waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        compose.onAllNodes(hasText("登录") and hasClickAction()).onFirst().performClick()
        waitForText(AppStrings.get(R.string.shell_e2537363335a))
        compose.onNodeWithContentDescription(AppStrings.get(R.string.shell_594013ec55db)).performScrollTo().performClick()
        compose.onNodeWithText(AppStrings.get(R.string.shell_e2537363335a)).performScrollTo().performClick()
        waitForText(AppStrings.get(R.string.shell_2ca0d5c205c7))
    }
}
