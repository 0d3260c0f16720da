/*
 * Runs the redeem screens against a stub loaded from the profile-redeem seed folder, the only
 * place valid redeem and claim codes exist. One test submits a prefilled code and then checks
 * through ProfileService that the user became a member with the expected title. The other claims a
 * code, follows its use-now link and checks that claiming again reports the code as already
 * claimed.
 */
package top.solriza.yyp.features.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule
import top.solriza.yyp.testing.setContentShowing

// Valid redeem codes exist only in this test's seed folder (src/test/resources/profile-redeem).
@RunWith(AndroidJUnit4::class)
class ProfileRedeemSeedTest {
    /**
     * The folder name selects which seed data the stub serves.
     */
    @get:Rule
    val server = StubServerRule("profile-redeem")

    @get:Rule
    val compose = createHostedComposeRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aValidCodeMakesTheUserAMember() {
        // The code comes prefilled, so submitting needs no typing.
        compose.setContent { ProfileRedeemScreen(session, initialInviteCode = "yue2026", onBack = {}) }
        compose.onNodeWithText(AppStrings.get(R.string.profile_redeem_submit)).performClick()
        // The shell_1066a326f44b text marks the redeem as done before the stub is queried.
        waitForText(AppStrings.get(R.string.shell_1066a326f44b))
        val right = runBlocking { ProfileService().fetchUserRight(session) }
        assertTrue(right.status)
        // The member title the stub reports must match shell_560ae621cb1d.
        assertEquals(AppStrings.get(R.string.shell_560ae621cb1d), right.title)
    }

    @Test
    fun aClaimHandsOutOneCodeThatLeadsToTheRedeemPage() {
        val opened = mutableListOf<String>()
        // Waits until the claimed code CLAIM001 is on screen before tapping.
        compose.setContentShowing("CLAIM001") {
            ProfileRedeemClaimScreen(session, claimKey = "spring", onBack = {}, onOpenProductPath = { opened += it })
        }
        compose.onNodeWithText(AppStrings.get(R.string.profile_redeem_use_now)).performClick()
        // The use-now link carries the claimed code as the code query parameter of the redeem
        // route.
        assertEquals(listOf("/profile/redeem?code=CLAIM001"), opened)
        // Claiming again gives the same code back.
        assertEquals("already_claimed", runBlocking { ProfileService().claimRedeemCode(session, "spring") }.status)
    }
}
