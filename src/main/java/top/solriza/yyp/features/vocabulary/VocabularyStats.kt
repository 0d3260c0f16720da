/*
 * Holds mastered and unmastered vocabulary counts, with a derived total and a rounded mastery
 * percentage. fromJson reads per-status counts from a JSON object and passes them to fromCounts.
 * fromCounts clamps negative values and picks one source for the unmastered count.
 */
package top.solriza.yyp.features.vocabulary

import kotlin.math.roundToInt
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt

data class VocabularyStats(
    val unmasteredCount: Int = 0,
    val masteredCount: Int = 0
) {
    val total: Int
        get() = unmasteredCount + masteredCount

    /**
     * The result is a whole percentage from 0 to 100; for example, 1 of 3 mastered gives 33.33,
     * which rounds to 33, and 2 of 3 gives 67.
     */
    val masteryRate: Int
        get() {
            // Without this guard, 0/0 produces NaN, and roundToInt throws on NaN.
            if (total == 0) {
                return 0
            }
            return ((masteredCount.toDouble() / total.toDouble()) * 100.0).roundToInt()
        }

    companion object {
        internal fun fromJson(json: JSONObject?): VocabularyStats {
            // A missing object yields all-zero stats.
            if (json == null) {
                return VocabularyStats()
            }
            return fromCounts(
                newCount = json.optFlexibleInt("NEW"),
                learningCount = json.optFlexibleInt("LEARNING"),
                reviewCount = json.optFlexibleInt("REVIEW"),
                masteredCount = json.optFlexibleInt("MASTERED"),
                explicitUnmasteredCount = json.optFlexibleInt("UNMASTERED"),
                totalCount = json.optFlexibleInt("total")
            )
        }

        // Unmastered count prefers the explicit value, then the sum of the
        // in-progress states, then falls back to total minus mastered.
        internal fun fromCounts(
            newCount: Int = 0,
            learningCount: Int = 0,
            reviewCount: Int = 0,
            masteredCount: Int = 0,
            explicitUnmasteredCount: Int = 0,
            totalCount: Int = 0
        ): VocabularyStats {
            // Negative inputs count as zero in every branch below.
            val safeMasteredCount = masteredCount.coerceAtLeast(0)
            val computedUnmasteredCount = (
                newCount.coerceAtLeast(0) +
                    learningCount.coerceAtLeast(0) +
                    reviewCount.coerceAtLeast(0)
                )
            val safeExplicitUnmasteredCount = explicitUnmasteredCount.coerceAtLeast(0)
            val safeTotalCount = totalCount.coerceAtLeast(0)
            // A zero is treated as absent, so the next source is used; for example, explicit 0
            // with new 2, learning 1 and review 0 gives 3, and all zeros with total 10 and
            // mastered 4 gives 6.
            val unmasteredCount = when {
                safeExplicitUnmasteredCount > 0 -> safeExplicitUnmasteredCount
                computedUnmasteredCount > 0 -> computedUnmasteredCount
                else -> (safeTotalCount - safeMasteredCount).coerceAtLeast(0)
            }
            return VocabularyStats(
                unmasteredCount = unmasteredCount,
                masteredCount = safeMasteredCount
            )
        }
    }
}
