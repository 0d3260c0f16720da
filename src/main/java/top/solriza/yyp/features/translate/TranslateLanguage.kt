/*
 * Lists the two translation languages, each with a code used in cache keys, a localized title
 * looked up on every read, and a locale tag for speech.
 */
package top.solriza.yyp.features.translate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class TranslateLanguage(
    val code: String,
    private val titleResId: Int,
    val speechLanguage: String
) {
    Mandarin("zh", R.string.media_d1ed3f1d15f2, "zh-CN"),
    Cantonese("yue", R.string.media_1706ed452ad7, "zh-HK");

    val title: String
        get() = AppStrings.get(titleResId)

    val shortPlaybackTitle: String
        get() = when (this) {
            Mandarin -> AppStrings.get(R.string.media_6c2f88bb192a)
            Cantonese -> AppStrings.get(R.string.media_9513d5330d4c)
        }
}
