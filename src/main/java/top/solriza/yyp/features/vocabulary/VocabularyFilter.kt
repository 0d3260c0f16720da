/*
 * Maps each list filter to a display label, a status string and a local status match.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class VocabularyFilter(private val labelResource: Int, val apiStatus: String) {
    ALL(R.string.learning_filter_all, ""),
    UNMASTERED(R.string.learning_filter_unmastered, "UNMASTERED"),
    MASTERED(R.string.learning_filter_mastered, "MASTERED");

    val label: String
        get() = AppStrings.get(labelResource)

    /**
     * UNMASTERED matches every status that does not normalize to MASTERED, so NEW, blank and
     * unknown values all pass.
     */
    fun includes(status: String): Boolean = when (this) {
        ALL -> true
        UNMASTERED -> VocabularyEntry.normalizedStatus(status) != VocabularyEntry.STATUS_MASTERED
        MASTERED -> VocabularyEntry.normalizedStatus(status) == VocabularyEntry.STATUS_MASTERED
    }
}
