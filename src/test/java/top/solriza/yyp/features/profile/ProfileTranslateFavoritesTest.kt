/*
 * Checks that the saved translation list loads from the stub server and that its first copy button
 * puts the saved sentence on the system clipboard. The server rule has order 0 and the compose
 * rule order 1, so the stub is up before the screen is hosted and is still up until the screen is
 * torn down.
 */
package top.solriza.yyp.features.profile

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.rememberAppToastHostState
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class ProfileTranslateFavoritesTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    @Test
    fun theSavedTranslationsAreListedAndAResultIsCopied() {
        val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
        compose.setContent {
            // Supplies a remembered toast host, so anything in the screen that reads
            // LocalAppToastHostState finds one.
            CompositionLocalProvider(LocalAppToastHostState provides rememberAppToastHostState()) {
                ProfileTranslateFavoriteListScreen(session = session, onBack = {}, onOpenProductPath = {})
            }
        }
        // The list loads asynchronously, so the test polls for up to 30 s and fails with a timeout
        // if the sentence never appears.
        compose.waitUntil(timeoutMillis = 30_000) { compose.onAllNodesWithText("你食咗饭未呀？").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("复制")[0].performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
        // If the clip or its text is null, `?.text.toString()` yields "null", so the assertion
        // fails instead of throwing.
        assertEquals("你食咗饭未呀？", clipboard?.primaryClip?.getItemAt(0)?.text.toString())
    }
}
