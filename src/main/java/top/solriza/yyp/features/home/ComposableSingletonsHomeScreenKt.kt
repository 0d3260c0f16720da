/*
 * Holds three composable lambdas as vals of a singleton object, so each is built once and reused;
 * each shows one localized string looked up through AppStrings.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsHomeScreenKt {
    val lambda398136395: @Composable RowScope.() -> Unit =
        { Text(AppStrings.get(R.string.shell_cb63c62e50f8)) }

    val lambda1498977582: @Composable () -> Unit =
        { Text(AppStrings.get(R.string.shell_09b87b1080d8)) }

    /**
     * Only this one sets SemiBold weight; the two RowScope lambdas fit slots that expect row
     * content.
     */
    val lambda2041739957: @Composable RowScope.() -> Unit =
        {
            Text(
                text = AppStrings.get(R.string.shell_05be897c5751),
                fontWeight = FontWeight.SemiBold,
            )
        }
}
