/*
 * Holds shared audio constants: the two category values that mark written and spoken sample items,
 * and the list of entries shown on the audio portal.
 */
package top.solriza.yyp.features.audio

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

object AudioContentConstants {
    /**
     * AudioContentArticleTestSampleResult compares AudioContentDetail.category against this value
     * to find the written item. The spoken value below does the same for the spoken item.
     */
    const val CratWrittenCategory = "crat_written_collection"
    const val CratSpokenCategory = "crat_spoken_collection"

    /**
     * This is a getter, not a stored list. Each access builds a new list and calls AppStrings.get
     * again, so titles and subtitles reflect the strings at the time of reading.
     */
    val portalEntries: List<AudioContentPortalEntry>
        get() {
            // There are three entries in a fixed order. categorySlug equals kind except in the
            // book entry, which uses "cantonese-books".
            return listOf(
                AudioContentPortalEntry(
                    kind = "daily_voice",
                    title = AppStrings.get(R.string.media_00f100232fd7),
                    subtitle = AppStrings.get(R.string.media_ad4a512ae2eb),
                    categorySlug = "daily_voice",
                ),
                AudioContentPortalEntry(
                    kind = "book",
                    title = AppStrings.get(R.string.media_f4f66aa1f8e3),
                    subtitle = AppStrings.get(R.string.media_a06b936d8e59),
                    categorySlug = "cantonese-books",
                ),
                AudioContentPortalEntry(
                    kind = "poetry",
                    title = AppStrings.get(R.string.media_51e3fdd4c2e2),
                    subtitle = AppStrings.get(R.string.media_2fdcd79c105d),
                    categorySlug = "poetry",
                ),
            )
        }
}
