/*
 * Describes a category-count limit and the message shown when it is reached. If the VIP flag is
 * set, the message cites both limit and maxLimit; otherwise it cites only limit. fromJson fills
 * gaps: with a null payload needVip is true, and a missing or non-positive limit or maxLimit falls
 * back to 5 or 100.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt

internal data class VocabularyCategoryLimitInfo(
    val needVip: Boolean,
    val current: Int,
    val limit: Int,
    val maxLimit: Int
) {
    val userMessage: String
        get() = if (needVip) {
            AppStrings.get(R.string.learning_vocabulary_models_319a87c3, limit, maxLimit)
        } else {
            AppStrings.get(R.string.learning_vocabulary_category_screen_fa7cc809, limit)
        }

    companion object {
        fun fromJson(json: JSONObject?): VocabularyCategoryLimitInfo = VocabularyCategoryLimitInfo(
            needVip = json?.optFlexibleBoolean("needVip") ?: true,
            current = json?.optFlexibleInt("current")?.coerceAtLeast(0) ?: 0,
            limit = json?.optFlexibleInt("limit")?.takeIf { value -> value > 0 } ?: 5,
            maxLimit = json?.optFlexibleInt("maxLimit")?.takeIf { value -> value > 0 } ?: 100
        )
    }
}
