/*
 * Exercises the audio-content favorites list against the stub server: filtering by category chip,
 * opening an item's route, and deleting by swipe with a confirmation dialog. The screen is wrapped
 * in a toast host provider, as the app wraps it, because it reports through
 * LocalAppToastHostState. Opened routes are collected in a list so the test can check both which
 * path opened and how often. After the UI deletion the test reads the poetry favorites straight
 * from the stub to confirm one title is left.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

@RunWith(AndroidJUnit4::class)
class ProfileFavoriteListScreenTest {
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun audioFavoritesFilterByCategoryOpenTheirPageAndSwipeToDelete() {
        val opened = mutableListOf<String>()
        compose.setContent {
            // SolriZaApp provides the toast host every screen reports through.
            CompositionLocalProvider(LocalAppToastHostState provides rememberAppToastHostState()) {
                // Each opened route is appended, so the equality check below also proves only one
                // open happened.
                ProfileFavoriteListScreen(session, ProfileFavoriteCategory.AudioContent, onBack = {}, onOpenTarget = { opened += it })
            }
        }
        // An item shown before filtering; its disappearance later shows the filter took effect.
        waitForText("早晨饮茶")
        // isSelectable picks the category chip rather than any other node carrying that text.
        compose.onNode(hasText("唐诗粤读") and isSelectable()).performClick()
        // Waiting for the earlier item to vanish ensures the filtered list has replaced the full
        // one before the next lookups.
        compose.waitUntil(timeoutMillis = 30_000) { compose.onAllNodesWithText("早晨饮茶").fetchSemanticsNodes().isEmpty() }
        // The VIP-only poem is labelled so.
        compose.onNodeWithText(AppStrings.get(R.string.shell_7c801934b58b)).assertExists()
        compose.onNodeWithText("静夜思").performClick()
        assertEquals(listOf("/poetry/detail?uuid=poem-quiet-night"), opened)

        // Restricting to clickable nodes targets the row itself; swiping it left reveals the
        // delete action.
        compose.onNode(hasText("静夜思") and hasClickAction()).performTouchInput { swipeLeft() }
        // The revealed action is found by content description, and tapping it asks for
        // confirmation first.
        compose.onNode(hasContentDescription(AppStrings.get(R.string.shell_3755f56f2f83))).performClick()
        compose.onNodeWithText(AppStrings.get(R.string.profile_favorite_delete_message)).assertExists()
        // The dialog button shows as text the same string the swipe action uses as its
        // description; the text plus click action matcher picks the dialog button.
        compose.onNode(hasText(AppStrings.get(R.string.shell_3755f56f2f83)) and hasClickAction()).performClick()
        compose.waitUntil(timeoutMillis = 30_000) { compose.onAllNodesWithText("静夜思").fetchSemanticsNodes().isEmpty() }
        // Reads page 1, up to 20 items, of the "poetry" favorites directly from the stub.
        val left = runBlocking { ProfileService().fetchFavorites(session, ProfileFavoriteCategory.AudioContent, "poetry", 1, 20) }
        assertEquals(listOf("登鹳雀楼"), left.items.map { it.title })
    }
}
