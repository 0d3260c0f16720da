/*
 * Holds batch playback options, keeps them in range and limits them for non-VIP access.
 */
package top.solriza.yyp.features.vocabulary

import kotlin.math.round
import kotlin.ranges.coerceIn

data class VocabularyBatchPlaybackSettings(
    val repeatCount: Int = 1,
    val pauseSeconds: Float = 0.5f,
    val showPinyin: Boolean = true,
    val autoScrollPlayingRow: Boolean = true,
) {
    /**
     * E.g. repeatCount 0 becomes 1; a pause of 0.47 becomes 4.7, rounds to 5, so 0.5.
     */
    fun normalized(): VocabularyBatchPlaybackSettings = copy(
        repeatCount = repeatCount.coerceIn(1, 10),
        // Clamp to 0..5 seconds and round to one decimal place
        pauseSeconds = pauseSeconds
            .coerceIn(0f, 5f)
            .let { round(it * 10f) / 10f },
    )

    /**
     * Non-VIP keeps only showPinyin; the other three revert to fixed values.
     */
    fun applyingAccess(isVip: Boolean): VocabularyBatchPlaybackSettings =
        normalized().let {
            if (isVip) it else it.copy(repeatCount = 1, pauseSeconds = 0.5f, autoScrollPlayingRow = false)
        }

    companion object {
        val Default = VocabularyBatchPlaybackSettings()
    }
}
