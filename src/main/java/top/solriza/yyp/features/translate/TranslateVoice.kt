/*
 * Lists two voices, each with a code string and a title resolved through AppStrings on every read.
 */
package top.solriza.yyp.features.translate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class TranslateVoice(
    val code: String,
    private val titleResId: Int,
) {
    Female("female", R.string.media_0df730279650),
    Male("male", R.string.media_3c689400b438);

    val title: String
        get() = AppStrings.get(titleResId)
}
