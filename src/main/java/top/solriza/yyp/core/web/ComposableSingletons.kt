/*
 * Provides three icon slots (back arrow, close and refresh), each an Icon whose content
 * description is read through AppStrings; back and close take the brand tint, while refresh keeps
 * the Icon's default tint.
 */
package top.solriza.yyp.core.web

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * Because each lambda is a val in an object, every caller gets the same function instance, which
 * is created once on first access.
 */
internal object ComposableSingletons {
    /** Back navigation icon. */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(
                R.string.locale_11d024154013
            ), tint = AppColors.brand
        )
    }

    /** Close icon. */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            AppStrings.get(R.string.locale_6c14bd7f6f9e),
            tint = AppColors.brand
        )
    }

    /** Refresh icon. */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Refresh, AppStrings.get(
                R.string.locale_e2d53a6d3a6a
            )
        )
    }
}
