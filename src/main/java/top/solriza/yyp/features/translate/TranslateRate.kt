/*
 * Lists the playback rates, each with the code the settings store saves and a title looked up on
 * every read.
 */
package top.solriza.yyp.features.translate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class TranslateRate(val code: String, private val titleResId: Int) {
    Normal("+0%", R.string.media_e7d0d15b0df8),
    Slow("-20%", R.string.media_ebae73005a99),
    Slower("-50%", R.string.media_5fcc0c4fefd9);

    val title: String
        get() = AppStrings.get(titleResId)
}
