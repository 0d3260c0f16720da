/*
 * Supplies the title and back arrow for the home screen top bar as shared lambda instances.
 */
package top.solriza.yyp.features.crat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal val cratHomeTitle: @Composable () -> Unit = { YypTopBarTitle(AppStrings.get(R.string.learning_crat_home_screen_c27d4e1d)) }

/**
 * Unlike the other back icons, this one sets tint to cratPrimaryBlue instead of taking the ambient
 * content color.
 */
internal val cratHomeBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        AppStrings.get(R.string.learning_crat_article_screens_11d02415),
        tint = cratPrimaryBlue,
    )
}
