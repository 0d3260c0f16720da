/*
 * Plain JVM tests of the CRAT rule types, with no Robolectric runner or server. Settings are
 * clamped by an access policy, vocabulary selection has a 20-item limit and a prefill, and the
 * speed-test countdown ends in review. Each state type returns a new value, so the tests reassign
 * it after each step.
 */
package top.solriza.yyp.features.crat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CratRulesTest {
    @Test
    fun playbackSettingsFollowTheAccessPolicy() {
        val wanted = CratPlaybackSettings(5, 3f, true, true, CratPlaybackMode.Tts)
        val unpaid = CratAccessPolicy(canCustomizeRepeat = false, canCustomizePause = false, defaultPauseSeconds = 1f)
        // For the unpaid policy, repeat 5 drops to 1, pause 3 drops to the default 1, the fourth
        // field turns false and Tts falls back to Tokens even though TTS is enabled.
        assertEquals(CratPlaybackSettings(1, 1f, true, false, CratPlaybackMode.Tokens), wanted.applying(unpaid, ttsEnabled = true))
        val member = CratAccessPolicy(isVip = true)
        assertEquals(wanted, wanted.applying(member, ttsEnabled = true))
        // A member keeps every wanted setting, except that the playback mode falls back to Tokens
        // when TTS is disabled.
        assertEquals(CratPlaybackMode.Tokens, wanted.applying(member, ttsEnabled = false).playbackMode)
    }

    @Test
    fun selectionStopsAtTwentyAndNeedsSelectionMode() {
        // Toggling before begin() returns Inactive.
        assertEquals(CratVocabularySelectionToggleResult.Inactive, CratVocabularySelectionState().toggle("a").result)
        var state = CratVocabularySelectionState().begin()
        repeat(20) { state = state.toggle("id$it").state }
        // After 20 selections, a 21st returns LimitReached. Toggling an already selected id
        // returns Deselected, but that result is not kept, so the state still holds id0 to id19.
        assertEquals(CratVocabularySelectionToggleResult.LimitReached, state.toggle("id20").result)
        assertEquals(CratVocabularySelectionToggleResult.Deselected, state.toggle("id0").result)
        val candidates = listOf(CratVocabularySelectionCandidate("id1", "一齊", "jat1 cai4"), CratVocabularySelectionCandidate("id0", "一", "jat1"))
        // Prefill joins the selected candidates' words with newlines in candidate order, giving
        // "一齊\n一". With nothing selected it returns null.
        assertEquals("一齊\n一", state.prefill(candidates)?.words)
        assertNull(CratVocabularySelectionState().begin().prefill(candidates))
    }

    @Test
    fun speedTestCountdownEndsInReview() {
        var session = CratTestSessionState().start()
        // With DurationSeconds - 1 ticks the phase stays Timing. The last tick switches to Review
        // with the countdown at 0, and further ticks leave the state unchanged.
        repeat(CratTestSessionState.DurationSeconds - 1) { session = session.tick() }
        assertEquals(CratTestPhase.Timing, session.phase)
        session = session.tick()
        assertEquals(CratTestPhase.Review, session.phase)
        assertEquals(0, session.countdownSeconds)
        assertEquals(session, session.tick())
    }
}
