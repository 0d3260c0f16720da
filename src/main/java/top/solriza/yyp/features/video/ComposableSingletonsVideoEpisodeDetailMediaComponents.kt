/*
 * Keeps one shared composable lambda that draws a 22dp Tune icon tinted with MediaListPrimaryBlue,
 * so every caller reuses the same instance instead of building a new one.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.MediaListPrimaryBlue

internal object ComposableSingletonsVideoEpisodeDetailMediaComponents {
    val tuneIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Filled.Tune,
                contentDescription = AppStrings.get(R.string.media_140a1e618fbd),
                modifier = Modifier.size(22.dp),
                tint = MediaListPrimaryBlue,
            )
        }
}
