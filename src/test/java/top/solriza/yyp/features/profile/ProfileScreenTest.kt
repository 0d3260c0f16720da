/*
 * Renders the profile tab as the app hosts it, with settings read from ProfileSettingsStore and
 * the active group held in Compose state, and records what the tab asks the app to do through its
 * callbacks. The signed-in test checks that the tab merges the server's nickname into the session,
 * then opens the member group and follows two entries. The signed-out test checks that login is
 * requested and the account group is absent. Unlike most profile tests here, one stub server
 * serves the whole class.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule
import top.solriza.yyp.testing.setContentShowing

@RunWith(AndroidJUnit4::class)
class ProfileScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    /**
     * JUnit builds a new instance for each test, so these recorders start empty every time.
     */
    private val opened = mutableListOf<String>()
    private var loginRequested = false
    private var updatedSession: AuthSession? = null

    // With [showing], the tab is waited for until that text shows (setContentShowing).
    private fun showTab(session: AuthSession?, showing: String? = null) {
        // The tab gets the settings snapshot currently saved in the test app's store.
        val settings = ProfileSettingsStore(ApplicationProvider.getApplicationContext()).loadSnapshot()
        // Without showing, content is set and the test goes on at once; with it, setContentShowing
        // waits for that text.
        val show: (@Composable () -> Unit) -> Unit = { content ->
            if (showing == null) compose.setContent(content) else compose.setContentShowing(showing, content)
        }
        show {
            // The active group lives in composition state so opening a group recomposes the tab,
            // as in the app.
            var group by remember { mutableStateOf<ProfileActionGroup?>(null) }
            ProfileScreen(
                session = session,
                isAuthenticating = false,
                authMessage = null,
                canUseMiniProgramLogin = false,
                settingsSnapshot = settings,
                onRequireLogin = { loginRequested = true },
                onMiniProgramLogin = {},
                onLogout = {},
                onOpenProductPage = { opened += it },
                onOpenWebDocument = {},
                onOpenDebugSettings = {},
                onSettingsChanged = { updatedSession = it },
                activeGroupKey = group,
                onActiveGroupChange = { group = it },
                contentTopPadding = 0.dp,
            )
        }
    }

    /**
     * Scrolls the tab's list to the text first, since entries far down are not reachable
     * otherwise.
     */
    private fun clickInList(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun signedInTabMergesTheAccountShowsUnpaidRightsAndOpensGroupRoutes() {
        // The seed user is no member: the VIP card offers membership.
        showTab(AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat"), showing = AppStrings.get(R.string.shell_d31761e252bc))
        // getUser's nickname is merged into the session the app keeps.
        compose.waitUntil(timeoutMillis = 30_000) { updatedSession != null }
        // The nickname comes from the server, not from the empty one in the session passed in.
        assertEquals("粤语学习者", updatedSession?.nickname)

        // The member group opens; my_page_entry allows the redeem entry, which opens its route.
        clickInList(AppStrings.get(R.string.shell_ed6b21268848))
        // The first click only opens the group; these two entries produce the routes asserted
        // next, in order.
        clickInList(AppStrings.get(R.string.shell_2541e8b9847c))
        clickInList(AppStrings.get(R.string.shell_2efda4632a73))
        assertEquals(listOf("/profile/redeem", "/profile/vip"), opened)
    }

    @Test
    fun signedOutTabOffersLoginAndNoAccountGroup() {
        // With no session, no text is waited for before clicking.
        showTab(null)
        compose.onNodeWithText(AppStrings.get(R.string.shell_21f1e88275aa)).performClick()
        assertTrue(loginRequested)
        // The account group's entry must not appear at all when signed out.
        assertTrue(compose.onAllNodesWithText(AppStrings.get(R.string.shell_37cbe3acac85)).fetchSemanticsNodes().isEmpty())
    }
}
