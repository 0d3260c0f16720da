/*
 * Checks how TextToJyutpingResult playback is planned and controlled, using a two-line fixture
 * built in memory. `buildTextToJyutpingSequencePlan` expands the tokens into a queue capped by
 * token count. `TextToJyutpingPlaybackSettings.applying` clamps the settings to what a non-member
 * may use. TextToJyutpingPlaybackController refuses line playback to non-members, runs whole-text
 * playback with a pause toggle, and lets a second tap stop a tapped token. Each test that creates
 * a controller calls `release` at the end.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import top.solriza.yyp.core.config.AppConfig

@RunWith(RobolectricTestRunner::class)
class TextToJyutpingPlaybackTest {
    /**
     * Three tokens have readings: "nei5", "hou2" and "hang4". The "！" token has an empty reading
     * and so has nothing to play.
     */
    private val result = TextToJyutpingResult(
        lines = listOf(
            TextToJyutpingLine(0, listOf(token("你", "nei5", 0, 0), token("好", "hou2", 0, 1), token("！", "", 0, 2))),
            TextToJyutpingLine(1, listOf(token("行", "hang4", 1, 0))),
        ),
        normalizedText = "你好！\n行",
        accessPolicy = TextToJyutpingAccessPolicy(),
    )

    private fun token(word: String, pin: String, row: Int, col: Int) =
        TextToJyutpingToken.fromBackend(word, listOf(pin), row, col)

    @Test
    fun continuousPlayStopsAtTheCapAndSaysSo() {
        val capped = buildTextToJyutpingSequencePlan(result, "t", "", 1, maxTokenCount = 2, repeatCount = 2)
        val whole = buildTextToJyutpingSequencePlan(result, "t", "", 1, maxTokenCount = 3)

        // The plan keeps the first 2 tokens with readings and plays each one 2 times, giving nei5,
        // nei5, hou2, hou2. The reading is taken from the file name at the end of each queue URL.
        assertEquals(listOf("nei5", "nei5", "hou2", "hou2"), capped.items.map { it.queueItem.url.substringAfterLast('/').removeSuffix(".mp3") })
        assertTrue(capped.limited)
        // A cap of 3 covers all three tokens with readings, so nothing is cut and limited stays
        // false.
        assertFalse(whole.limited)
    }

    @Test
    fun nonMembersKeepOnePlayAndNoLineButtonsWhileMembersKeepTheirs() {
        val wanted = TextToJyutpingPlaybackSettings(repeatCount = 3, showLinePlayButton = true)

        // A non-member's repeat count of 3 is cut to 1 and the line button is hidden. A member
        // keeps the settings unchanged.
        assertEquals(1, wanted.applying(TextToJyutpingAccessPolicy(isVip = false)).repeatCount)
        assertFalse(wanted.applying(TextToJyutpingAccessPolicy(isVip = false)).showLinePlayButton)
        assertEquals(wanted, wanted.applying(TextToJyutpingAccessPolicy(isVip = true)))
    }

    @Test
    fun linePlaybackIsRefusedToNonMembersWithItsMessage() {
        val controller = TextToJyutpingPlaybackController(ApplicationProvider.getApplicationContext())
        controller.prepare(TextToJyutpingAccessPolicy(isVip = false))

        controller.toggleLinePlayback(result, "t", result.lines[0])

        assertEquals("逐行播放是会员功能，开通会员后即可使用", controller.message)
        // The refusal sets only the message; no sequence starts.
        assertFalse(controller.isSequenceActive)
        controller.release()
    }

    @Test
    fun wholeTextPlaysFromTheFirstReadingAndTogglesPause() {
        val controller = TextToJyutpingPlaybackController(ApplicationProvider.getApplicationContext())
        controller.prepare(TextToJyutpingAccessPolicy(isVip = true))

        controller.toggleFullPlayback(result, "t")
        assertEquals(TextToJyutpingPlaybackMode.Full, controller.mode)
        // Full playback starts at the first token of the first line.
        assertEquals(result.lines[0].tokens[0].id, controller.activeTokenId)
        // The same toggle a second time pauses the sequence rather than stopping it.
        controller.toggleFullPlayback(result, "t")
        assertTrue(controller.isSequencePaused)
        controller.release()
    }

    @Test
    fun aTappedTokenPlaysAndASecondTapStopsIt() {
        val token = result.lines[0].tokens[0]
        val url = AppConfig.wordAudioUrl("nei5", "neoi")
        // Registers a 500 ms duration with no preparation delay for this URL, because
        // ShadowMediaPlayer must have media info for a data source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(500, 0))
        val controller = TextToJyutpingPlaybackController(ApplicationProvider.getApplicationContext())

        controller.playToken(token, result, "t")
        assertEquals(token.id, controller.activeTokenId)
        controller.playToken(token, result, "t")
        // A second tap on the playing token clears the active id to an empty string.
        assertEquals("", controller.activeTokenId)
        controller.release()
    }
}
