/*
 * Holds composable lambdas for the export preview screen as values on a singleton object, so each
 * is built once and reused as slot content. The RowScope lambda places an icon and its label side
 * by side in a row-based slot.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Shared composable lambdas used by the export preview screen.
 */
object `ComposableSingletons$TextToJyutpingExportPreviewActivityKt` {
    // Refresh button content: icon followed by its label.
    internal val `lambda$_1860960974`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = null
        )
        Text(
            text = AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d)
        )
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts. Unlike the refresh icon, this one
     * sets a contentDescription, because it has no text label beside it.
     */
    internal val `lambda$1354067388`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }
}
