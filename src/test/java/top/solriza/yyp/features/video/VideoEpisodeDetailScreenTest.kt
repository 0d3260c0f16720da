/*
 * Renders VideoEpisodeDetailScreen as a guest on a tall 400×1600 dp configuration, against one
 * stub server started for the whole class. It checks subtitles, sentence looping, episode
 * switching, saved subtitle settings and the VIP lock. Before each test, Robolectric is given a
 * component name and a null service for binds to AppMediaSessionService, so the screen composes
 * without a media session. waitForText polls the semantics tree because the screen loads its
 * content asynchronously. Local counters record login and VIP prompts.
 */
package top.solriza.yyp.features.video

import android.app.Application
import android.content.ComponentName
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaSessionService
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The episode detail screen as the /video/detail route shows it, against the stub; a tall phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class VideoEpisodeDetailScreenTest {
    @get:Rule
    val compose = createHostedComposeRule()

    // Robolectric answers a bind with no component name unless told one; the media session is not
    // needed to show the screen, so the player is left without a session.
    @Before
    fun declareMediaSession() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppMediaSessionService::class.java), null)
    }

    private fun waitForText(text: String) {
        // Succeeds as soon as any node's text equals the value, and fails after 10 s.
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun detailShowsSubtitlesPlaysASentenceAndSwitchesEpisode() {
        var loginPrompts = 0
        compose.setContent {
            VideoEpisodeDetailScreen(
                session = null,
                uuid = "ep-jam-caa",
                accessToken = "",
                onBack = {},
                onRequireVip = {},
                onRequireLogin = { loginPrompts++ },
            )
        }
        // This translation line appearing shows that the ep-jam-caa detail has loaded.
        waitForText("我们一起去喝早茶吧！")
        compose.onNodeWithText("同朋友去酒楼饮早茶，叫点心同埋埋单。").assertExists()
        // Favourites need a login.
        compose.onNodeWithContentDescription(AppStrings.get(R.string.media_d07cee786ae5)).performClick()
        // session is null, so tapping favourite only calls onRequireLogin, exactly once.
        assertEquals(1, loginPrompts)
        // Playing a sentence loops it; the bar shows the loop count.
        compose.onAllNodesWithContentDescription(AppStrings.get(R.string.media_e9578b326d2d)).onFirst().performClick()
        compose.onNodeWithContentDescription(AppStrings.get(R.string.media_83ff643d6ed7)).assertExists()
        // The loop-count label is built with both format arguments set to 1.
        compose.onNodeWithText(AppStrings.get(R.string.media_6e01aabbe2e1, 1, 1)).assertExists()
        // The episode strip opens another episode.
        compose.onNodeWithText("早晨问候").performClick()
        // This line is the first one of ep-zou-san's subtitles, as subtitleSettingsAreKept also
        // expects, which shows the strip loaded another episode in place.
        waitForText("早上好，陈先生！")
    }

    @Test
    fun subtitleSettingsAreKept() {
        compose.setContent {
            // Positional arguments: session null, uuid ep-zou-san, empty access token.
            VideoEpisodeDetailScreen(null, "ep-zou-san", "", onBack = {}, onRequireVip = {}, onRequireLogin = {})
        }
        waitForText("早上好，陈先生！")
        compose.onNodeWithContentDescription(AppStrings.get(R.string.media_140a1e618fbd)).performClick()
        compose.onNodeWithText(AppStrings.get(R.string.media_e2b78cb8bdae)).performClick()
        // The store is read right after the clicks settle, so the choice is already persisted by
        // then.
        val stored = VideoEpisodeSettingsStore(ApplicationProvider.getApplicationContext()).loadSubtitlePreferences()
        assertFalse(stored.showPinyin)
        // Only showPinyin is switched off; showWordTranslation stays on.
        assertTrue(stored.showWordTranslation)
    }

    @Test
    fun vipEpisodeShowsTheLockAndLeadsToMembership() {
        var vipPrompts = 0
        compose.setContent {
            VideoEpisodeDetailScreen(
                session = null,
                uuid = "ep-siu-baa",
                accessToken = "",
                onBack = {},
                onRequireVip = { vipPrompts++ },
                onRequireLogin = {},
            )
        }
        waitForText(AppStrings.get(R.string.media_95c62ff2e27a))
        compose.onNodeWithText(AppStrings.get(R.string.media_95c62ff2e27a)).performClick()
        // ep-siu-baa needs VIP, so tapping the lock label calls onRequireVip once.
        assertEquals(1, vipPrompts)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
