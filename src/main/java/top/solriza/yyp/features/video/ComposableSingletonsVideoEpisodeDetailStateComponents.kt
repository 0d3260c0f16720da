/*
 * Holds one shared RowScope lambda for a refresh button's content, an icon followed by a label,
 * both placed in the button's row.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsVideoEpisodeDetailStateComponents {
    val refreshButtonContent: @Composable RowScope.() -> Unit =
        @Composable {
            // No content description, since the text beside it already names the action for
            // accessibility services.
            Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
            Text(text = AppStrings.get(R.string.media_e2d53a6d3a6a))
        }
}
