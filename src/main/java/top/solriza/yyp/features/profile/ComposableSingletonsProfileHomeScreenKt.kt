/*
 * Holds six composable lambdas as fixed values, each of which draws one Text with a string looked
 * up through AppStrings.get by resource ID; three take a RowScope receiver and three take none.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * As an object, these lambdas are built once and the same instances are reused by every caller.
 */
object `ComposableSingletons$ProfileHomeScreenKt` {
    /**
     * The RowScope receiver means this can only be passed where a row-scoped content slot is
     * expected.
     */
    internal val `lambda$1076095491`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.shell_cb63c62e50f8))
    }

    internal val `lambda$-34702204`: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.shell_ceda913aeca5))
    }

    internal val `lambda$-747900123`: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.shell_adeeb3c4ea2f))
    }

    internal val `lambda$678071516`: @Composable () -> Unit = {
        Text(text = AppStrings.get(R.string.shell_aeb6c8a818c1))
    }

    internal val `lambda$-916619062`: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.shell_4d0b4688c787))
    }

    /**
     * The color is read from the current MaterialTheme each time this composes, so it follows
     * theme changes.
     */
    internal val `lambda$1951952396`: @Composable RowScope.() -> Unit = {
        Text(
            text = AppStrings.get(R.string.shell_094774b4a77b),
            color = MaterialTheme.colorScheme.error,
        )
    }
}
