/*
 * Drives the account settings and account deletion screens against a stub server, then asks the
 * same stub through a fresh ProfileService whether the change really landed. Each test sets the
 * screen as Compose content, acts through semantics matchers for text input, scrolling and clicks,
 * and waits up to 30 seconds for a callback flag or some text before asserting. The two tests read
 * server state after they change it, so they rely on the per-test server rule to start from the
 * seed data.
 */
package top.solriza.yyp.features.profile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(AndroidJUnit4::class)
class ProfileAccountScreensTest {
    // A fresh stub per test: the deletion test removes the seed user.
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * The seed user the stub knows; the deletion test expects the server nickname to still equal
     * the third argument until the right code is confirmed.
     */
    private val session = AuthSession("seed-openid-1", "seed-token-1", "粤语学习者", "", "wechat")

    /**
     * Polls the semantics tree until at least one node's text matches exactly; waitUntil throws
     * and fails the test after 30 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun savingTheNicknameUpdatesTheServerAndTheSession() {
        var updated: AuthSession? = null
        var closed = false
        compose.setContent {
            ProfileUserSettingScreen(session = session, onBack = { closed = true }, onSessionUpdated = { updated = it })
        }
        // The surrounding spaces are deliberate: both asserts below expect the saved nickname
        // without them.
        compose.onNode(hasSetTextAction()).performTextReplacement("  阿粤  ")
        // The save button can sit below the visible area, so it is scrolled into view before the
        // click.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(AppStrings.get(R.string.shell_a1dad16ba865)))
        compose.onNodeWithText(AppStrings.get(R.string.shell_a1dad16ba865)).performClick()
        // onBack fires only once saving is done, so waiting on it keeps the asserts from running
        // before the request finishes.
        compose.waitUntil(timeoutMillis = 30_000) { closed }
        assertEquals("阿粤", updated?.nickname)
        // Reading back from the stub shows the save reached the server, not only the session
        // callback.
        assertEquals("阿粤", runBlocking { ProfileService().fetchCurrentUser(session) }.nickname)
    }

    @Test
    fun deletionNeedsTheShownCodeBeforeTheServerIsAsked() {
        var deleted = false
        compose.setContent {
            ProfileAccountDeleteScreen(session = session, onBack = {}, onAccountDeleted = { deleted = true }, onOpenWebDeletionRequest = {})
        }
        // Requiring a click action keeps the matcher off any other node that shows the same text
        // without being the button.
        val deleteButton = hasText(AppStrings.get(R.string.shell_f87298ae4519)) and hasClickAction()
        compose.onNode(hasScrollAction()).performScrollToNode(deleteButton)
        compose.onNode(deleteButton).performClick()
        // Formats the prompt with a NUL as the argument and cuts there, leaving the fixed text
        // before the code; for a template "A %s B" this gives "A ", whatever code is drawn.
        val promptStart = AppStrings.get(R.string.shell_98eb8f0cd809, "\u0000").substringBefore("\u0000")
        val prompt = compose.onNode(hasText(promptStart, substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString()
        // The first run of four digits in the shown prompt is the code; !! fails the test if none
        // is there.
        val code = Regex("\\d{4}").find(prompt)!!.value
        val confirm = AppStrings.get(R.string.shell_20dbef303cdd)

        // Picks a wrong code on purpose: 1000, or 1001 when the shown code happens to be 1000.
        compose.onNode(hasSetTextAction()).performTextReplacement(if (code == "1000") "1001" else "1000")
        compose.onNodeWithText(confirm).performClick()
        waitForText(AppStrings.get(R.string.profile_account_delete_code_mismatch))
        // The seed nickname is still served, so the mismatch never reached the server.
        assertEquals("粤语学习者", runBlocking { ProfileService().fetchCurrentUser(session) }.nickname)

        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText(confirm).performClick()
        // Even the right code only opens an alert; the account goes after its confirm button.
        waitForText(AppStrings.get(R.string.profile_account_delete_alert_title))
        compose.onNodeWithText(AppStrings.get(R.string.profile_account_delete_alert_confirm)).performClick()
        assertTrue(deleted)
        // Once the account is deleted, fetching the user must fail.
        assertFalse(runCatching { runBlocking { ProfileService().fetchCurrentUser(session) } }.isSuccess)
    }
}
