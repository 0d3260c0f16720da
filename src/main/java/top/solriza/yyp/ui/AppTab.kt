/*
 * Lists the two top-level tabs, each pairing a string resource for its title with the root route
 * it opens.
 */
package top.solriza.yyp.ui

import androidx.annotation.StringRes
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class AppTab(
    @param:StringRes private val titleResource: Int,
    val rootRoute: String,
) {
    Home(
        titleResource = R.string.shell_ff93ad0e4ec6,
        rootRoute = AppDestinations.Home,
    ),
    Profile(
        titleResource = R.string.shell_a82c993d7388,
        rootRoute = AppDestinations.Profile,
    );

    /**
     * A getter rather than a stored value, so AppStrings resolves the title again on every read.
     */
    val title: String
        get() = AppStrings.get(titleResource)
}
