/*
 * Composes TranslateScreen inside a hosted Compose rule with a fresh stub server for each test.
 * The screen sits in a Box next to an AppToastHost, so its toasts become nodes the test can find.
 * Its login and product-path callbacks are recorded in fields that the tests assert on. Labels are
 * resolved through AppStrings so they match what the screen renders. Tests that depend on the
 * Jyutping display write TranslateJyutpingPreferenceStore before calling show, so the screen
 * starts with that setting. The tests cover the guest login gate, translate-then-copy, favourite
 * and speak, inline Jyutping linking into text-to-jyutping, the unpaid limits, and the playback
 * settings sheet for a non-member.
 */
package top.solriza.yyp.features.translate

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppToastHost
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** TranslateScreen as AppRouteDestination builds it, against the stub. */
@RunWith(RobolectricTestRunner::class)
class TranslateScreenTest {
    @get:Rule
    val compose = createHostedComposeRule()

    // A fresh server per test: each starts with the seed folder's one free speech.
    @get:Rule
    val server = StubServerRule("translate-stub")

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")
    /**
     * JUnit makes a new test-class instance for every test, so these records always start empty.
     */
    private val openedPaths = mutableListOf<String>()
    private var loginRequests = 0

    @Before
    fun setUp() {
        // Whatever URL the player gets plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1_000, 0) }
    }

    private fun show(session: AuthSession?, initialText: String) {
        // A new toast state for each composition, provided through LocalAppToastHostState so that
        // AppToastHost, a sibling in the same Box, shows whatever TranslateScreen posts.
        val toast = AppToastHostState()
        compose.setContent {
            CompositionLocalProvider(LocalAppToastHostState provides toast) {
                Box {
                    TranslateScreen(
                        session = session,
                        initialText = initialText,
                        onBack = {},
                        onRequireLogin = { loginRequests += 1 },
                        onOpenProductPath = { openedPaths += it },
                    )
                    AppToastHost(toast)
                }
            }
        }
    }

    /**
     * Resolves a string resource with optional format arguments, the same way the screen builds
     * its labels.
     */
    private fun text(id: Int, vararg args: Any) = AppStrings.get(id, *args)

    /** Taps the [index]th node showing [label], scrolled into the small default screen first. */
    private fun tap(label: String, index: Int = 0) {
        compose.onAllNodesWithText(label)[index].performScrollTo().performClick()
    }

    /**
     * Polls for up to 30 s until some node's text equals the value exactly (the default is not a
     * substring match), so the stub round trips have time to finish.
     */
    private fun waitForText(value: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun guestIsAskedToLogInBeforeTranslating() {
        show(null, "你说什么")
        tap(text(R.string.media_23141370a412))
        // Instead of a result, a guest gets the login prompt, and tapping its action calls
        // onRequireLogin exactly once.
        compose.onNodeWithText(text(R.string.translate_login_to_translate)).assertExists()
        compose.onNodeWithText(text(R.string.media_6c01b0cfd0e4)).performClick()
        assertEquals(1, loginRequests)
    }

    @Test
    fun translatesThenCopiesFavouritesAndSpeaksTheResult() {
        // Turns the saved Jyutping preference off before composing, so the screen starts with it
        // off.
        TranslateJyutpingPreferenceStore(context).save(false)
        show(session, "你说什么")
        tap(text(R.string.media_23141370a412))
        waitForText("你讲乜嘢")
        waitForText("你讲咩")

        tap(text(R.string.media_4edd1d00875d))
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        // Copy writes the first result text to the system clipboard, which is read back here.
        assertEquals("你讲乜嘢", clipboard.primaryClip?.getItemAt(0)?.text.toString())

        tap(text(R.string.media_d07cee786ae5))
        // The favourite is confirmed only through the toast, which is why AppToastHost is composed
        // with the screen.
        waitForText(text(R.string.translate_favorite_added))

        tap(text(R.string.media_21925350deba))
        waitForText(text(R.string.media_a17f70a8d3d6))
    }

    @Test
    fun inlineJyutpingShowsOnAShortCantoneseResult() {
        TranslateJyutpingPreferenceStore(context).save(true)
        show(session, "你说什么")
        tap(text(R.string.media_23141370a412))
        waitForText(text(R.string.media_9e904e288889))
        tap(text(R.string.media_2b1027ec0b43))
        // Exactly one path is opened: the text-to-jyutping result route, with the text
        // percent-encoded in its query.
        assertEquals(listOf("/text-to-jyutping/result?text=%E4%BD%A0%E8%AE%B2%E4%B9%9C%E5%98%A2"), openedPaths)
    }

    @Test
    fun unpaidUserIsHeldToTheFreeLimits() {
        TranslateJyutpingPreferenceStore(context).save(false)
        show(session, "你说什么")
        // The seed folder allows one free speech a day: the input takes it, the result hits 1002.
        tap(text(R.string.media_3d515672196e, TranslateLanguage.Mandarin.shortPlaybackTitle))
        waitForText(text(R.string.media_a17f70a8d3d6))
        tap(text(R.string.media_23141370a412))
        waitForText("你讲乜嘢")
        tap(text(R.string.media_21925350deba))
        // The second speech is over the free allowance, so the limit dialog shows
        // TranslateMembershipLimit.defaultMessage.
        waitForText(TranslateMembershipLimit.defaultMessage)
        // The same label can also appear outside the dialog, so the match is narrowed to the node
        // inside it.
        compose.onNode(hasText(text(R.string.media_12ed5d05e023)) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(listOf("/profile/vip"), openedPaths)

        // A 24-character input: 我们现在去哪里吃饭 twice, each followed by a punctuation mark, then 我们现在.
        compose.onNode(hasSetTextAction()).performTextReplacement("我们现在去哪里吃饭，我们现在去哪里吃饭。我们现在")
        compose.onNodeWithText("20/20").assertExists()
        // The field keeps 22 characters, dropping the final 现在, while the counter reads 20/20, so
        // the two punctuation marks are not counted toward the cap.
        compose.onNode(hasSetTextAction()).assert(hasText("我们现在去哪里吃饭，我们现在去哪里吃饭。我们"))
    }

    @Test
    fun playbackSettingsKeepTheNormalRateWithoutMembership() {
        // Plain vars, not Compose state, so the sheet is never recomposed with new values. Each
        // callback therefore gets a change made from the initial settings, and the asserts read
        // the last value passed.
        var settings = TranslatePlaybackSettings()
        var vipPrompts = 0
        var autoJyutping = true
        compose.setContent {
            TranslatePlaybackSettingsSheet(
                settings = settings,
                automaticallyShowsJyutping = autoJyutping,
                targetLanguage = TranslateLanguage.Cantonese,
                isVip = false,
                onSettingsChange = { settings = it },
                onAutomaticallyShowsJyutpingChange = { autoJyutping = it },
                onRequireVip = { vipPrompts += 1 },
                onDismiss = {},
            )
        }
        // A non-member tapping the Slow rate triggers onRequireVip instead of a settings change,
        // so the rate stays Normal.
        compose.onNodeWithText(TranslateRate.Slow.title).performClick()
        compose.onNodeWithText(TranslateVoice.Male.title).performClick()
        compose.onNodeWithText(text(R.string.media_02a16c4cdffb)).performClick()
        assertEquals(1, vipPrompts)
        assertEquals(TranslatePlaybackSettings(voice = TranslateVoice.Male, rate = TranslateRate.Normal), settings)
        // Tapping that label switches automatic Jyutping from its starting true to false.
        assertEquals(false, autoJyutping)
    }
}
