/*
 * Tests the free functions playFromParagraphAction and handleLoopBoundary on an episode fetched
 * from a stub server shared by the whole class. All the loop state the screen would keep is held
 * here as Compose state owned by the test. play builds a new playback controller and word
 * controller, starts the sentence at the given index, and returns a closure that runs
 * handleLoopBoundary over the same state and controllers. Tests call that closure where playback
 * would reach the end of a sentence. This lets them check pass counting, auto-next and the stop
 * without real media time.
 */
package top.solriza.yyp.features.video

import android.app.Application
import android.content.ComponentName
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.solriza.yyp.core.media.AppMediaSessionService
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.testing.StubServerRule

/** Sentence play, loop passes and auto-next, on an episode from the stub. */
@RunWith(RobolectricTestRunner::class)
class VideoEpisodeLoopTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val detail = mutableStateOf<VideoEpisodeDetail?>(null)
    private val notice = mutableStateOf("")
    /**
     * -1 means no sentence is looping; the tests expect it back at -1 after a loop stops or is
     * refused.
     */
    private val loopIndex = mutableIntStateOf(-1)
    private val loopStart = mutableLongStateOf(0L)
    private val loopEnd = mutableLongStateOf(0L)
    private val currentLoop = mutableIntStateOf(0)
    private val totalLoops = mutableIntStateOf(0)
    /**
     * Set while a replay waits out the interval; a test clears it by hand before the next
     * boundary.
     */
    private val waiting = mutableStateOf(false)
    private val entered = mutableStateOf(false)
    /**
     * Starts at -1, like loopIndex.
     */
    private val activeIndex = mutableIntStateOf(-1)

    private fun play(preferences: VideoSubtitlePreferences, index: Int, onRequireVip: () -> Unit = {}): () -> Unit {
        // The media session is not needed here; Robolectric is told which service a bind reaches.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppMediaSessionService::class.java), null)
        val playback = VideoEpisodePlaybackController(app)
        val wordPlayback = MediaSubtitleWordPlaybackController(app) {}
        // Preferences are passed as state so both functions read the same value.
        val prefs = mutableStateOf(preferences)
        // playFromParagraphAction returns a function of the sentence index, which is called
        // straight away with index.
        playFromParagraphAction(
            wordPlayback, onRequireVip, playback, detail, notice, loopIndex, loopStart, loopEnd, currentLoop, totalLoops,
            waiting, entered, prefs, activeIndex,
        )(index)
        return {
            handleLoopBoundary(
                playback, loopIndex, waiting, currentLoop, totalLoops, prefs, detail, wordPlayback, onRequireVip,
                notice, loopStart, loopEnd, entered, activeIndex,
            )
        }
    }

    @Test
    fun aSentenceLoopsItsCountThenMovesToTheNextWhenAutoNextIsOn() = runBlocking {
        detail.value = VideoEpisodeService().fetchDetail(null, "ep-jam-caa")
        // Two passes per sentence with auto-next on, starting at sentence 1.
        val boundary = play(VideoSubtitlePreferences(singleLoopCount = 2, autoPlayNextSentence = true), 1)
        assertEquals(1, loopIndex.intValue)
        // Sentence 1 of ep-jam-caa runs from 4000 ms to 7000 ms.
        assertEquals(4000L to 7000L, loopStart.longValue to loopEnd.longValue)
        // The first end replays the sentence after the interval.
        boundary()
        assertEquals(2, currentLoop.intValue)
        // After the first end the pass counter is at 2 of 2, and a replay is pending.
        assertTrue(waiting.value)
        // The replay was issued; the second end moves on.
        waiting.value = false
        boundary()
        assertEquals(2, loopIndex.intValue)
        assertEquals(1, currentLoop.intValue)
        // With both passes done, the loop moves to sentence 2, the counter resets to 1, and the
        // start becomes 7000 ms, where sentence 1 ended.
        assertEquals(7000L, loopStart.longValue)
    }

    @Test
    fun withoutAutoNextTheLoopStopsAndVipEpisodesAskForMembership() = runBlocking {
        detail.value = VideoEpisodeService().fetchDetail(null, "ep-jam-caa")
        // One pass and no auto-next: the first boundary stops the loop, so loopIndex returns to -1
        // and nothing is waiting.
        play(VideoSubtitlePreferences(singleLoopCount = 1), 0)()
        assertEquals(-1, loopIndex.intValue)
        assertFalse(waiting.value)
        detail.value = VideoEpisodeService().fetchDetail(null, "ep-siu-baa")
        var vipPrompts = 0
        // The trailing lambda is onRequireVip. ep-siu-baa needs VIP, so for a guest starting its
        // sentence 0 prompts once and no loop begins.
        play(VideoSubtitlePreferences(), 0) { vipPrompts++ }
        assertEquals(1, vipPrompts)
        assertEquals(-1, loopIndex.intValue)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
