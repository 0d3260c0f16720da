/*
 * Holds two composable lambdas as top-level values for profile screens: a back-arrow icon and a
 * RowScope text label for buttons.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * This file contains composable lambdas needed by profile screens and their components.
 */
val profileBackIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = AppStrings.get(R.string.shell_11d024154013)
    )
}

/**
 * The RowScope receiver lets this be passed directly as a Material3 button's content.
 */
val profileTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(AppStrings.get(R.string.shell_7f9b4875aa6e))
}
