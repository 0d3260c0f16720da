/*
 * Supplies two icon contents as shared object vals. Each is a 22.dp icon with its own
 * accessibility description and a tint taken from audioPlayerBlue or audioPlayerShadowingGreen.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentPlayerBar {
    internal val `lambda$526334242`: @Composable () -> Unit =
        
            @Composable
            { 
                // Modifier.size fixes the icon at 22.dp, which overrides the default icon size and
                // matches the Mic icon below.
                Icon(
                    imageVector = Icons.Filled.Tune,
                    contentDescription = AppStrings.get(R.string.media_140a1e618fbd),
                    modifier = Modifier.size(size = 22.dp),
                    tint = audioPlayerBlue,
                )
            }
        

    internal val `lambda$1262468987`: @Composable () -> Unit =
        
            @Composable
            { 
                // Differs from the Tune icon above only in glyph, description and tint. If one
                // icon's 22.dp size changes, change the other to match.
                Icon(
                    imageVector = Icons.Filled.Mic,
                    contentDescription = AppStrings.get(R.string.media_4f614bb6753b),
                    modifier = Modifier.size(size = 22.dp),
                    tint = audioPlayerShadowingGreen,
                )
            }
        
}
