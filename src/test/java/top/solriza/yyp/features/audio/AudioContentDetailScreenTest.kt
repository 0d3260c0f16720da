/*
 * Tests the audio detail, poetry and shadowing screens against a stub server, checking what they
 * show and which callbacks they fire. The screens are hosted in a compose rule inside a media
 * session rule, and each test waits for loaded content before acting. The last test skips the UI:
 * it builds the sentence-loop action and the loop-boundary handler over plain state holders and
 * steps them by hand, checking the loop state after each step.
 */
package top.solriza.yyp.features.audio

import android.Manifest
import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class AudioContentDetailScreenTest {
    /**
     * Order 0 puts the media session rule outside the compose rule, so it is set up before any
     * screen starts and torn down after.
     */
    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    /**
     * Callbacks that are not passed default to doing nothing.
     */
    private fun show(uuid: String, session: AuthSession?, onRequireVip: () -> Unit = {}, onRequireLogin: () -> Unit = {}) {
        compose.setContent {
            AudioContentDetailScreen(
                session = session,
                uuid = uuid,
                accessToken = "",
                onBack = {},
                onRequireVip = onRequireVip,
                onRequireLogin = onRequireLogin,
            )
        }
        // The favourite button appears once the detail has loaded, so both tests that call show
        // start from a loaded screen.
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("收藏")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signedInUserOpenedWithoutTokenSavesAFavourite() {
        var loginAsked = 0
        show("voice-market", user, onRequireLogin = { loginAsked++ })
        compose.onNodeWithText("老板，这些菜多少钱一斤？").assertExists()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasContentDescription("取消收藏")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, loginAsked)
        // Asks the stub directly, so the favourite must have been saved on the server and not only
        // shown on screen.
        assertTrue(runBlocking { AudioContentService().fetchFavoriteState(user, "voice-market") }.isFavorite)
    }

    @Test
    fun guestFavouriteAsksForLoginAndMembersOnlyPlayAsksForMembership() {
        var loginAsked = 0
        var vipAsked = 0
        // With no session, the favourite tap must call onRequireLogin once, and the members-only
        // notice's button must call onRequireVip once.
        show("voice-rain", null, onRequireVip = { vipAsked++ }, onRequireLogin = { loginAsked++ })
        compose.onNodeWithText("该内容为会员专享，开通会员后即可收听").assertExists()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(1, loginAsked)
        assertEquals(1, vipAsked)
    }

    @Test
    fun poetryShowsItsHeaderAndLines() {
        compose.setContent {
            PoetryContentDetailScreen(
                session = null,
                uuid = "poem-quiet-night",
                accessToken = "",
                rubyDisplayStyle = RubyTokenDisplayStyle.ANNOTATED,
                pinyinScheme = RubyPinyinScheme.JYUTPING,
                onBack = {},
                onRequireVip = {},
                onRequireLogin = {},
            )
        }
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("思乡名篇，明月照床前。")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("明亮的月光洒在床前，").assertExists()
    }

    @Test
    fun shadowingPagesTheSentencesAndStartsARecordingWithTheMicrophone() {
        // The permission is granted up front so the tap on 录音 can start a recording, which the
        // 停止录音 button then shows.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.setContent {
            AudioContentShadowingScreen(session = user, uuid = "voice-morning-tea", accessToken = "", onBack = {}, onRequireVip = {})
        }
        // 1 / 3 is the page counter on the first of the item's three sentences.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("1 / 3")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("听原声").assertExists()
        compose.onNodeWithText("录音").performClick()
        compose.onNodeWithText("停止录音").assertExists()
    }

    @Test
    fun shadowingOfAMembersOnlyItemAsksForMembership() {
        var vipAsked = 0
        compose.setContent {
            AudioContentShadowingScreen(session = user, uuid = "voice-rain", accessToken = "", onBack = {}, onRequireVip = { vipAsked++ })
        }
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("开通会员")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(1, vipAsked)
    }

    @Test
    fun sentenceLoopRepeatsThenMovesOnWhenAutoNextIsOnAndASecondTapEndsIt() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val playback = AudioContentPlaybackController()
        // The detail is fetched once as a guest and handed to both functions through state.
        val detail = mutableStateOf<AudioContentDetail?>(runBlocking { AudioContentService().fetchDetail(null, "voice-market") })
        // A singleLoopCount of 2 sets the loop limit below to 2.
        val preferences = mutableStateOf(AudioSubtitlePreferences(singleLoopCount = 2, autoPlayNextSentence = true))
        val loopIndex = mutableIntStateOf(-1)
        val loopStart = mutableLongStateOf(0L)
        val loopEnd = mutableLongStateOf(0L)
        val loopCount = mutableIntStateOf(0)
        val loopLimit = mutableIntStateOf(0)
        val waiting = mutableStateOf(false)
        val enteredRange = mutableStateOf(false)
        val directRead = mutableStateOf(false)
        val activeIndex = mutableIntStateOf(-1)
        val notice = mutableStateOf("")
        val words = MediaSubtitleWordPlaybackController(context) {}
        val style = AudioContentDetailPresentationStyle.Standard
        // Both calls take their state positionally, so the argument order must match the
        // functions' parameters.
        val loopSentence = PlayFromParagraphAction(
            words, {}, playback, detail, notice, style, loopIndex, loopStart, loopEnd, loopCount, loopLimit, waiting,
            enteredRange, preferences, directRead, activeIndex,
        )
        val boundary = {
            handleLoopBoundary(
                playback, loopIndex, waiting, loopCount, loopLimit, preferences, detail, style, words, {}, notice,
                loopStart, loopEnd, enteredRange, directRead, activeIndex,
            )
        }

        // Starting sentence 0 gives count 1 of limit 2.
        loopSentence(0)
        val first = detail.value!!.article[0]
        assertEquals(listOf(0, 1, 2), listOf(loopIndex.intValue, loopCount.intValue, loopLimit.intValue))
        assertEquals(first.startMilliseconds to first.endMilliseconds, loopStart.longValue to loopEnd.longValue)
        // At the first end, count 1 is below limit 2, so the count becomes 2 and the handler waits
        // before replaying.
        boundary()
        assertTrue(waiting.value)
        assertEquals(2, loopCount.intValue)
        // The replay after the interval clears the wait; the second end moves to the next sentence.
        waiting.value = false
        // Now count 2 equals limit 2 and auto-next is on, so the loop moves to sentence 1 and
        // starts its count again at 1.
        boundary()
        assertEquals(listOf(1, 1), listOf(loopIndex.intValue, loopCount.intValue))
        // Tapping the sentence that is already looping ends the loop, which leaves the index at
        // -1.
        loopSentence(1)
        assertEquals(-1, loopIndex.intValue)
    }

    /**
     * One stub server, started once for the class, serves every test; the instance rules above run
     * inside it.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
