/*
 * Launches MainActivity on the language settings path under Robolectric, picks Hong Kong
 * Traditional Chinese, and checks that both the settings screen and the home tab redraw in the new
 * script. The rule order brings the stub server up before anything runs, and the empty compose
 * rule drives whatever activity ActivityScenario starts rather than hosting content itself. The
 * @After hook puts the language back to System so the choice does not leak into later tests.
 */
package top.solriza.yyp.features.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.MainActivity
import top.solriza.yyp.core.localization.AppLanguage
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.testing.StubServerRule

/** The language settings as the app opens them: the per-app language needs the app's own activity. */
@RunWith(RobolectricTestRunner::class)
class ProfileLanguageSettingsScreenTest {
    /**
     * Order 0 runs the server rule first, so the server is up before the activity starts loading.
     */
    @get:Rule(order = 0)
    val server = StubServerRule()

    /**
     * Sets no content of its own; it finds and drives the activity ActivityScenario launches.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    // The chosen language outlives the test otherwise.
    @After
    fun backToTheSystemLanguage() = AppLocaleManager.setLanguage(AppLanguage.System)

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun choosingHongKongTraditionalChineseRewritesTheScreen() {
        // The data carries only a path, no scheme; the test relies on MainActivity to resolve it
        // to the language settings screen.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setData(Uri.parse("/profile/language-settings"))
        // use closes the scenario, ending the activity, even when an assertion fails.
        ActivityScenario.launch<MainActivity>(intent).use {
            // A 同意 button has to be tapped before the settings screen is reachable.
            waitForText("同意")
            compose.onNodeWithText("同意").performClick()
            waitForText("语言设置")
            compose.onNodeWithText("繁體中文（香港）").performScrollTo().performClick()
            // The screen title turning up in traditional characters shows the screen was
            // rewritten, not merely the choice saved.
            waitForText("語言設置")
            // Back on the profile tab, the home refetches its served sections in the new script.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            waitForText("首頁")
            compose.onNodeWithText("首頁").performClick()
            // 本週推薦 comes from the home sections served by the stub, so seeing it in traditional
            // characters shows the home fetched them again.
            waitForText("本週推薦")
        }
    }
}
