/*
 * Defines the four stages of an article test and maps each stage to localized text from
 * AppStrings. Every getter looks its string up again on each read, so nothing is cached. Titles
 * and descriptions differ for each stage.
 */
package top.solriza.yyp.features.crat

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal enum class CratArticleTestStage {
    Idle,
    Prepare,
    Reading,
    Finished;

    val title: String
        get() = when (this) {
            Idle -> AppStrings.get(R.string.learning_crat_article_screens_5a6bcec0)
            Prepare -> AppStrings.get(R.string.learning_crat_article_screens_fa786be5)
            Reading -> AppStrings.get(R.string.learning_crat_article_screens_556e1644)
            Finished -> AppStrings.get(R.string.learning_crat_article_screens_3e7e0e29)
        }

    val description: String
        get() = when (this) {
            Idle -> AppStrings.get(R.string.learning_crat_article_screens_70e89111)
            Prepare -> AppStrings.get(R.string.learning_crat_article_screens_0b1a596c)
            Reading -> AppStrings.get(R.string.learning_crat_article_screens_4b40fd4b)
            Finished -> AppStrings.get(R.string.learning_crat_article_screens_0d74f383)
        }

    /**
     * Only Reading and Finished have their own timer text; Idle and Prepare share the else string.
     */
    val timerLabel: String
        get() = when (this) {
            Reading -> AppStrings.get(R.string.learning_crat_article_screens_b7393aaf)
            Finished -> AppStrings.get(R.string.learning_crat_article_screens_7577b4ee)
            else -> AppStrings.get(R.string.learning_crat_article_screens_a25bbfc8)
        }

    /**
     * Only Finished gets its own refresh title; the other three stages share one.
     */
    val refreshTitle: String
        get() = if (this == Finished) {
            AppStrings.get(R.string.learning_crat_article_screens_84707bb8)
        } else {
            AppStrings.get(R.string.learning_crat_article_screens_a784e808)
        }
}
