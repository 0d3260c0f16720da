/*
 * Opens ListeningPlaylistPickerButton for a target and checks the 已加入 ticks on playlists that hold
 * it, adding the target to another playlist, creating a playlist with it, and the sign-in prompt
 * without a session. Results are confirmed by fetching from ListeningService once the screen's
 * confirmation text appears.
 */
package top.solriza.yyp.features.listening

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class ListeningPlaylistPickerTest {
    // A fresh server per test: the tests add to the seed user's playlists.
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    /**
     * allowsSlowVariant defaults to false; only the check-in test turns it on, to offer the
     * slow-reading choice.
     */
    private fun openPicker(session: AuthSession?, target: ListeningTarget, allowsSlowVariant: Boolean = false) {
        compose.setContent { ListeningPlaylistPickerButton(session, target, allowsSlowVariant) }
        compose.onNodeWithContentDescription("加入听单").performClick()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Counts the tick icons, one for each playlist that already holds the target.
     */
    private fun ticks() = compose.onAllNodes(hasContentDescription("已加入")).fetchSemanticsNodes().size

    @Test
    fun ticksThePlaylistsHoldingTheEpisodeAddsToAnotherAndCreatesOne() {
        openPicker(user, ListeningTarget.videoEpisode("ep-zou-san"))
        waitFor("睡前古诗")
        // Before any tap, one playlist already holds this episode.
        assertEquals(1, ticks())

        compose.onNodeWithText("睡前古诗").performClick()
        waitFor("已加入「睡前古诗」")
        // Tapping an unticked playlist adds the episode and ticks it, so there are two ticks.
        assertEquals(2, ticks())

        compose.onNodeWithText("新建听单").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("周末")
        compose.onNodeWithText("新建并加入").performClick()
        waitFor("已加入「周末」")
        val onServer = runBlocking { ListeningService().fetchPlaylists(user, ListeningTarget.videoEpisode("ep-zou-san")) }
        // The new playlist is listed first, and all three now hold the episode.
        assertEquals(listOf("周末" to true, "通勤路上" to true, "睡前古诗" to true), onServer.map { it.name to it.containsTarget })
    }

    @Test
    fun aCheckinCardIsHeldPerReadingAndTappingAHoldingPlaylistAddsNothing() {
        openPicker(user, ListeningTarget.checkin("6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9101", ListeningTrackVariant.Original), allowsSlowVariant = true)
        waitFor("通勤路上")
        // No playlist holds the card's original reading, so there are no ticks yet.
        assertEquals(0, ticks())

        // The commute playlist holds this card's slow reading only.
        compose.onNodeWithText("慢速").performClick()
        // Switching to the slow reading reloads the ticks, so this polls until the commute
        // playlist shows its tick.
        compose.waitUntil(10_000) { ticks() == 1 }
        compose.onNodeWithText("通勤路上").performClick()
        waitFor("「通勤路上」里已经有这条内容了")
        // The commute playlist still has five items, so tapping a playlist that already holds the
        // card added nothing.
        assertEquals(5, runBlocking { ListeningService().fetchPlaylist(user, "9a8f3c1e-2b4d-4e6f-8a1b-1c2d3e4f5a01") }.items.size)
    }

    @Test
    fun withoutASessionItAsksToSignIn() {
        // Without a session, tapping the button shows the sign-in message instead of a playlist
        // list.
        openPicker(null, ListeningTarget.audioContent("voice-market"))
        compose.onNodeWithText("登录后才能把内容加入听单").assertExists()
    }
}
