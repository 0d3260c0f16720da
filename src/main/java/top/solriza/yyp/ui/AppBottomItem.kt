/*
 * The four bottom-bar entries, each pairing a label string resource with an icon drawable, in the
 * order the bar shows them.
 */
package top.solriza.yyp.ui

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class AppBottomItem(
    private val titleResource: Int,
    val iconRes: Int,
) {
    Home(titleResource = R.string.shell_ff93ad0e4ec6, iconRes = R.drawable.app_tab_icon_home),
    Translate(titleResource = R.string.shell_23141370a412, iconRes = R.drawable.app_business_icon_translate),
    Checkin(titleResource = R.string.shell_0593c10334c5, iconRes = R.drawable.app_business_icon_checkin),
    Profile(titleResource = R.string.shell_a82c993d7388, iconRes = R.drawable.app_tab_icon_profile),
    ;

    /**
     * Looked up through AppStrings.get on every read, not stored once.
     */
    val title: String
        get() = AppStrings.get(titleResource)
}
