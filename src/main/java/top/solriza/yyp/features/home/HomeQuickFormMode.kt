/*
 * Pairs each quick form mode with three string resources, title, placeholder and action label,
 * exposed as text through AppStrings.
 */
package top.solriza.yyp.features.home

import androidx.annotation.StringRes

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class HomeQuickFormMode(
    @StringRes private val titleResource: Int,
    @StringRes private val placeholderResource: Int,
    @StringRes private val actionLabelResource: Int,
) {
    Translate(
        titleResource = R.string.shell_2ac87208ed6b,
        placeholderResource = R.string.shell_ab676a953c8e,
        actionLabelResource = R.string.shell_23141370a412,
    ),
    Dictionary(
        titleResource = R.string.shell_ab789b1756b4,
        placeholderResource = R.string.shell_8639fa6529e2,
        actionLabelResource = R.string.shell_711363c42474,
    ),
    ;

    /**
     * Each getter looks the resource up on every access instead of caching it, so the text follows
     * whatever AppStrings returns at that moment.
     */
    val title: String
        get() = AppStrings.get(titleResource)

    val placeholder: String
        get() = AppStrings.get(placeholderResource)

    val actionLabel: String
        get() = AppStrings.get(actionLabelResource)
}
