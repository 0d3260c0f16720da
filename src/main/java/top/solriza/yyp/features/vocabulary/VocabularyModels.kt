/*
 * Gathers shared vocabulary limits and small helpers that classify errors, turn messages into
 * user-facing text and derive fallback stats from a category listing.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal const val VocabularyCategoryNameMaxLength = 12
internal const val VocabularyKeywordMaxLength = 10
internal const val VocabularyNonVipCategoryLimit = 5
internal const val VocabularyVipCategoryLimit = 100

/**
 * Returns true for an ApiHttpException with status 404, or for any error whose trimmed message
 * equals "Not Found" ignoring case, so " not found " matches; a null message counts as empty.
 */
fun vocabularyIsNotFoundError(error: Throwable): Boolean {
    val message = error.message?.trim().orEmpty()
    return (error is ApiHttpException && error.statusCode == 404) ||
        message.equals("Not Found", ignoreCase = true)
}

fun vocabularyFriendlyErrorMessage(error: Throwable, fallback: String): String = apiUserVisibleErrorMessage(error, fallback)

/**
 * Adds every category's wordCount to the uncategorized count and clamps the total at zero, so
 * counts 3 and 4 with 2 uncategorized give 9; the second value is always 0.
 */
fun vocabularyStatsFromCategoryFallback(categories: VocabularyCategoryListResult): VocabularyStats =
    VocabularyStats(
        (categories.items.sumOf { it.wordCount } + categories.uncategorizedCount).coerceAtLeast(0),
        0
    )

/**
 * Any other message comes back trimmed. Only the generic validation text is replaced: by an empty
 * string when structured details exist, otherwise by a localized string.
 */
internal fun String.toReadableBatchValidationMessage(hasStructuredDetails: Boolean): String {
    val normalized = trim()
    if (!normalized.equals("validation failed", ignoreCase = true)) return normalized
    return if (hasStructuredDetails) {
        ""
    } else {
        AppStrings.get(R.string.learning_vocabulary_models_dcc49257)
    }
}

/**
 * Picks one of the limits above, 100 with VIP and 5 without.
 */
fun vocabularyCategoryLimit(hasVip: Boolean): Int = if (hasVip) VocabularyVipCategoryLimit else VocabularyNonVipCategoryLimit
