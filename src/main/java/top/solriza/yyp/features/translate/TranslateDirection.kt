/*
 * Lists the two translation directions. Each direction pairs a source language and a target
 * language with a string resource for its title.
 */
package top.solriza.yyp.features.translate

import androidx.annotation.StringRes
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class TranslateDirection(
    @param:StringRes private val titleResId: Int,
    val source: TranslateLanguage,
    val target: TranslateLanguage
) {
    MandarinToCantonese(
        titleResId = R.string.media_2ac87208ed6b,
        source = TranslateLanguage.Mandarin,
        target = TranslateLanguage.Cantonese
    ),
    CantoneseToMandarin(
        titleResId = R.string.media_f4e2637bf894,
        source = TranslateLanguage.Cantonese,
        target = TranslateLanguage.Mandarin
    );

    /**
     * Looks up the string through AppStrings on every read instead of storing it.
     */
    val title: String
        get() = AppStrings.get(titleResId)
}
