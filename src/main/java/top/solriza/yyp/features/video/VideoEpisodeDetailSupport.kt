/*
 * Formats a localized loop-progress label from a paragraph index and loop counts, and declares a
 * 60 ms interval constant.
 */
package top.solriza.yyp.features.video

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

const val SentenceBoundaryCheckIntervalMilliseconds = 60L

fun videoLoopStatusLabel(
    loopParagraphIndex: Int,
    currentLoop: Int,
    totalLoops: Int,
): String {
    // A negative index or a total of 0 or less yields an empty string.
    if (loopParagraphIndex < 0 || totalLoops <= 0) {
        return ""
    }
    val normalizedTotalLoops = VideoSubtitleLoopCount.normalize(totalLoops)
    // A current loop of 0 or below is shown as 1.
    val currentLoopIndex = currentLoop.coerceAtLeast(1)
    return if (VideoSubtitleLoopCount.isInfinite(normalizedTotalLoops)) {
        AppStrings.get(R.string.media_895bd42589f8, currentLoopIndex)
    } else {
        AppStrings.get(R.string.media_6e01aabbe2e1, currentLoopIndex, normalizedTotalLoops)
    }
}
