/*
 * Lists the allowed play counts, with 1000 standing for repeat forever, and maps any other count
 * to the default of 1.
 */
package top.solriza.yyp.features.learningbasics

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object JyutpingPlayTimes {
    val options = listOf(1, 3, 5, 10, repeatForeverValue)
    const val defaultValue = 1
    const val repeatForeverValue = 1000
    const val storageKey = "beginner_play_times"

    /**
     * For example, normalize(4) gives 1 and normalize(10) gives 10.
     */
    fun normalize(value: Int): Int {
        return value.takeIf { it in options } ?: defaultValue
    }

    fun label(times: Int): String {
        val normalized = normalize(times)
        // Only the repeat-forever value gets the fixed text. Every other count is formatted into a
        // label.
        return if (normalized == repeatForeverValue) {
            AppStrings.get(R.string.learning_jyutping_basics_models_49cd3773)
        } else {
            AppStrings.get(R.string.learning_jyutping_basics_models_44310d26, normalized)
        }
    }
}
