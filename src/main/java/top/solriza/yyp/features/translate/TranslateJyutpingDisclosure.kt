/*
 * Supplies a localized title and detail text for Jyutping results; the detail is two base strings,
 * and two further strings are appended only when a token in any line has multiple candidates.
 */
package top.solriza.yyp.features.translate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.texttojyutping.TextToJyutpingResult

internal object TranslateJyutpingDisclosure {
    val title: String
        get() = AppStrings.get(R.string.media_791e23675d12)

    fun hasSelectablePolyphones(result: TextToJyutpingResult): Boolean = result.lines.any { line ->
        line.tokens.any { token -> token.hasMultipleCandidates }
    }

    /**
     * Derives the flag from the result, stopping at the first multi-candidate token.
     */
    fun detail(result: TextToJyutpingResult): String = detail(
        hasSelectablePolyphones = hasSelectablePolyphones(result)
    )

    fun detail(hasSelectablePolyphones: Boolean): String {
        val base = AppStrings.get(R.string.media_6fae9be07b80) + AppStrings.get(R.string.media_9a0876b5c5bb)
        return if (hasSelectablePolyphones) {
            base + AppStrings.get(R.string.media_647999b57880) + AppStrings.get(R.string.media_923018a7c30f)
        } else {
            base
        }
    }
}
