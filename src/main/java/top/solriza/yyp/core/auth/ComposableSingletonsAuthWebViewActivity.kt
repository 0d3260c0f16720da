/*
 * Holds three composable icon lambdas (refresh, close and a back arrow), each with a localized
 * content description from AppStrings. They are built once when the object loads, so every caller
 * shares the same instances.
 */
package top.solriza.yyp.core.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

internal object ComposableSingletonsAuthWebViewActivity {
    @JvmField
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = AppStrings.get(R.string.locale_e2d53a6d3a6a),
        )
    }

    @JvmField
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = AppStrings.get(R.string.locale_6c14bd7f6f9e),
            tint = AppColors.brand,
        )
    }

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    @JvmField
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.locale_11d024154013),
            tint = AppColors.brand,
        )
    }
}
