/*
 * Drives the beginner lesson list and detail screens and the jyutping basics screen on a tall
 * 400×1200 dp screen, with a class-wide StubServerRule server. Tests check what the screens hand
 * to their callbacks and what they persist. That means the chosen speed and play count in their
 * settings stores, and the fetched audio file in the speech cache under the app's cache directory.
 */
package top.solriza.yyp.features.learningbasics

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The beginner lessons and the jyutping basics as the app's routes show them. */
@Config(qualifiers = "w400dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class LearningBasicsScreensTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    // The lessons play through the media session, which Robolectric binds only through this rule.
    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    // Playback coroutines resume on the main thread, as on a device (see createHostedComposeRule).
    @get:Rule(order = 1)
    val compose = createHostedComposeRule(StandardTestDispatcher())

    /**
     * The application context, shared by the settings stores and the cache-directory check.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun lessonListOpensTheTappedLesson() {
        val opened = mutableListOf<Int>()
        compose.setContent { BeginnerLessonListScreen(onBack = {}, onOpenLesson = { opened += it }) }

        // Tapping the lesson titled （二） hands 2 to onOpenLesson.
        compose.onNodeWithText("称呼（二）").performClick()
        compose.runOnIdle { assertEquals(listOf(2), opened) }
    }

    @Test
    fun aTappedWordIsFetchedAtTheChosenSpeedAndCheckInStopsAndOpens() {
        var checkins = 0
        compose.setContent { BeginnerLessonDetailScreen(targetIndex = 0, onBack = {}, onOpenCheckin = { checkins++ }) }

        // The speed control shows its current value and opens the choices when tapped. Picking
        // slow sets the speed of the next fetch and is also saved, as checked further down.
        compose.onNodeWithText("正常").performClick()
        compose.onNodeWithText("慢速").performClick()
        compose.onNodeWithText("ling4").performClick()
        // The word's slow recording, served by the stub, lands in the speech cache under its URL's digest.
        val url = AppConfig.beginnerAudioUrl("0.5", "零")
        // The cache file name is the lowercase hex SHA-256 of the URL's bytes, each byte written
        // as two hex digits.
        val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val cached = File(context.cacheDir, "speech-audio/$digest.mp3")
        // Polls for up to 20 seconds, since the audio is fetched and written after the tap
        // returns.
        compose.waitUntil(timeoutMillis = 20_000) { cached.isFile && cached.length() > 0 }
        // The first four bytes read RIFF, so the file holds the WAV body the server sent.
        assertTrue(cached.readBytes().copyOfRange(0, 4).contentEquals("RIFF".toByteArray()))
        assertEquals(BeginnerPlaybackSpeed.Slow, BeginnerSettingsStore(context).loadSpeed())

        compose.onNodeWithText("打卡练习").performClick()
        compose.runOnIdle { assertEquals(1, checkins) }
    }

    @Test
    fun aTappedSoundPlaysAndOnlyTheTonesOfferTheCheckIn() {
        var checkins = 0
        // Registers a 60-second duration for b's URL, so playback is still running when the
        // button's description is checked.
        val url = JyutpingLessonGroup.groupAt(0).audioUrl(JyutpingLessonItem("b", "巴"))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        compose.setContent { JyutpingBasicsScreen(initialIndex = 0, onBack = {}, onOpenCheckin = { checkins++ }) }

        compose.onNodeWithContentDescription("朗读 b").performClick()
        compose.onNodeWithContentDescription("正在朗读 b").assertExists()
        // The first group offers no check-in button; it appears only after switching to the tones
        // tab.
        compose.onNodeWithText("打卡练习").assertDoesNotExist()

        // Requiring both the text and a click action picks the tab over other nodes that carry the
        // same text.
        compose.onNode(hasText("声调") and hasClickAction()).performClick()
        compose.onNodeWithText("打卡练习").performClick()
        compose.runOnIdle { assertEquals(1, checkins) }
    }

    @Test
    fun thePlayTimesSheetSavesTheChosenCount() {
        compose.setContent { JyutpingBasicsScreen(initialIndex = 1, onBack = {}, onOpenCheckin = {}) }

        // The play-count button opens the sheet. Choosing 3 closes it, so its title disappears,
        // and the count is stored.
        compose.onNodeWithText("播放 1 遍").performClick()
        compose.onNodeWithText("3 遍").performClick()
        compose.onNodeWithText("播放 3 遍").assertExists()
        compose.onNodeWithText("播放次数").assertDoesNotExist()
        assertEquals(3, JyutpingBasicsSettingsStore(context).loadPlayTimes())
    }
}
