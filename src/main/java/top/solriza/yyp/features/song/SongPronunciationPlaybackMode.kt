/*
 * Lists the pronunciation playback modes. Each mode has a lowercase storageValue for JSON and
 * localized title and description strings, which are looked up through AppStrings on every access.
 */
package top.solriza.yyp.features.song

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class SongPronunciationPlaybackMode(
    val storageValue: String,
    private val titleResId: Int,
    private val descriptionResId: Int
) {
    Word("word", R.string.media_74b1ede97661, R.string.media_5d49697b9aca),
    Synthetic("synthetic", R.string.media_7e2cc1afff38, R.string.media_36cdeb14551e);

    val title: String
        get() = AppStrings.get(titleResId)

    val description: String
        get() = AppStrings.get(descriptionResId)

    companion object {
        // Matches the input after trimming and lowercasing, so " WORD " selects Word. Null, blank
        // or unknown values fall back to Word.
        fun fromStorageValue(value: String?): SongPronunciationPlaybackMode {
            return entries.firstOrNull { it.storageValue == value?.trim()?.lowercase() }
                ?: Word
        }
    }
}
