/*
 * Immutable state for a timed test. start moves to Timing, each tick counts down one second, and
 * reaching zero or calling finish moves to Review, where pinyin can be toggled. Each transition
 * returns a new copy, so callers must store the result.
 */
package top.solriza.yyp.features.crat

data class CratTestSessionState(
    val phase: CratTestPhase = CratTestPhase.Ready,
    val countdownSeconds: Int = CratTestSessionState.DurationSeconds,
    val reviewShowsPinyin: Boolean = false,
) {
    fun start(): CratTestSessionState = copy(
        phase = CratTestPhase.Timing,
        countdownSeconds = countdownSeconds.takeIf { it > 0 } ?: CratTestSessionState.DurationSeconds,
        reviewShowsPinyin = false,
    )

    fun tick(): CratTestSessionState {
        if (phase != CratTestPhase.Timing) return this
        val nextCountdown = (countdownSeconds - 1).coerceAtLeast(0)
        // From 1 the next value is 0, so that tick lands in Review with a countdown of 0.
        return if (nextCountdown == 0) {
            copy(countdownSeconds = 0).finish()
        } else {
            copy(countdownSeconds = nextCountdown)
        }
    }

    fun finish(): CratTestSessionState = copy(
        phase = CratTestPhase.Review,
        countdownSeconds = countdownSeconds.coerceAtLeast(0),
        reviewShowsPinyin = false,
    )

    fun toggleReviewPinyin(): CratTestSessionState {
        if (phase != CratTestPhase.Review) return this
        return copy(reviewShowsPinyin = !reviewShowsPinyin)
    }

    fun reset(): CratTestSessionState = CratTestSessionState()

    companion object {
        const val DurationSeconds = 120
    }
}
