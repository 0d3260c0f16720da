/*
 * Supplies fixed composable content for the profile payment screens: text labels and a refresh
 * icon. Each is created once as a field on the object, so every caller reuses the same lambda
 * instance. Four row-scoped blocks show the same string, so a change to that label has to be made
 * in all four.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("ktlint:standard:class-naming")
object ComposableSingletons_ProfilePaymentScreens {
    @JvmField
    val lambda_13368741: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.shell_cb63c62e50f8))
    }

    /**
     * This block has no receiver scope, so it fits any plain composable slot, unlike the RowScope
     * blocks.
     */
    @JvmField
    val lambda_989556500: @Composable() (() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.shell_ab3656a956f5))
    }

    /**
     * The contentDescription also comes from AppStrings, so the icon's accessibility label follows
     * the same string lookup as the visible text.
     */
    @JvmField
    val lambda_1259854684: @Composable() (() -> Unit) = @Composable {
        Icon(
            Icons.Filled.Refresh,
            contentDescription = AppStrings.get(R.string.shell_f3d2145900bb)
        )
    }

    /**
     * This has the same content as lambda_13368741 but is kept as a separate field.
     */
    @JvmField
    val lambda_1376820005: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.shell_cb63c62e50f8))
    }

    @JvmField
    val lambda_1896841488: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.shell_cb63c62e50f8))
    }

    @JvmField
    val lambda_1978684860: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.shell_cb63c62e50f8))
    }
}
