/*
 * Checks the profile settings screens without a stub server: each screen saves the user's choice
 * into ProfileSettingsStore, and the test reads it back through a fresh loadSnapshot. The store
 * wraps the test app's context, so writes are visible to every later snapshot within the test.
 * Each screen takes a snapshot, a change callback and a back callback in that order, and the
 * change count shows how often the callback fired.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppAppearanceMode
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(AndroidJUnit4::class)
class ProfileSettingsScreensTest {
    @get:Rule
    val compose = createHostedComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = ProfileSettingsStore(context)
    /**
     * Incremented by every screen's change callback; a fresh instance per test starts it at zero.
     */
    private var changes = 0

    /**
     * Scrolls the screen's list to the option before clicking, since options below the fold are
     * not reachable otherwise.
     */
    private fun click(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun appearanceChoiceIsSavedAndReported() {
        var reported: AppAppearanceMode? = null
        // Arguments are the current mode, the change callback and the back callback.
        compose.setContent { ProfileAppearanceScreen(AppAppearanceMode.System, { reported = it }, {}) }
        click(AppAppearanceMode.Dark.label)
        assertEquals(AppAppearanceMode.Dark, reported)
        // The choice is saved, not only reported to the callback.
        assertEquals(AppAppearanceMode.Dark, store.loadSnapshot().appearanceMode)
    }

    @Test
    fun rubyStylePinyinSchemeAndVoiceAreSavedToTheSnapshot() {
        // Plain state outside composition: assigning it recomposes and swaps the screen inside the
        // single setContent, and each screen reads a fresh snapshot as it is composed.
        var screen by mutableStateOf(0)
        compose.setContent {
            when (screen) {
                0 -> ProfileRubyDisplayStyleScreen(store.loadSnapshot(), { changes++ }, {})
                1 -> ProfilePinyinSchemeScreen(store.loadSnapshot(), { changes++ }, {})
                else -> ProfileVoiceSchemeScreen(store.loadSnapshot(), { changes++ }, {})
            }
        }
        click(RubyTokenDisplayStyle.BASIC.label)
        // The next finder waits for Compose to go idle, so the pinyin screen is up before it is
        // searched.
        screen = 1
        // Only the recommended scheme carries the badge.
        assertEquals(1, compose.onAllNodesWithText(AppStrings.get(R.string.shell_62b46f24ae40)).fetchSemanticsNodes().size)
        click(RubyPinyinScheme.GUANGPIN.label)
        screen = 2
        click(ProfileVoiceScheme.Male.label)

        val snapshot = store.loadSnapshot()
        assertEquals(RubyTokenDisplayStyle.BASIC, snapshot.rubyDisplayStyle)
        assertEquals(RubyPinyinScheme.GUANGPIN, snapshot.pinyinScheme)
        assertEquals(ProfileVoiceScheme.Male, snapshot.voiceScheme)
        // Three choices on three screens fired the change callback once each.
        assertEquals(3, changes)
    }

    @Test
    fun readingSizeLevelsAreSavedAndResetToStandard() {
        compose.setContent { ProfileReadingFontSizeScreen(store.loadSnapshot(), { changes++ }, {}) }
        // Tapping a level saves it at once; the assert reads it back without any other step.
        compose.onNodeWithText(RubyReadingFontSizeLevel.MAXIMUM.label).performClick()
        assertEquals(RubyReadingFontSizeLevel.MAXIMUM, store.loadSnapshot().readingFontSizeLevel)
        // One reset tap returns both the font size and the pinyin ratio to STANDARD.
        compose.onNodeWithText(AppStrings.get(R.string.shell_33246f6a5e5b)).performClick()
        assertEquals(RubyReadingFontSizeLevel.STANDARD, store.loadSnapshot().readingFontSizeLevel)
        assertEquals(RubyPinyinTextRatioLevel.STANDARD, store.loadSnapshot().pinyinTextRatioLevel)
    }

    @Test
    fun voiceSchemeSavedOnlyInTheLegacyFileIsStillRead() {
        // Writes male under voice_scheme in the app_settings preferences only; commit writes
        // synchronously, so the snapshot below sees it.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("voice_scheme", "male").commit()
        assertEquals(ProfileVoiceScheme.Male, store.loadSnapshot().voiceScheme)
    }

    @Test
    fun updateLogCardsExpandOnTap() {
        compose.setContent { ProfileUpdateLogScreen(onBack = {}) }
        // Taps the first card's expand label.
        compose.onAllNodesWithText(AppStrings.get(R.string.profile_update_log_tap_to_expand))[0].performClick()
        // An expanded card shows the collapse label in its place.
        compose.onNodeWithText(AppStrings.get(R.string.profile_update_log_tap_to_collapse)).assertExists()
    }
}
