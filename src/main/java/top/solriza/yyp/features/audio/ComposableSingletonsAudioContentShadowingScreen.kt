/*
 * Provides four fixed content pieces as shared object vals: a top-bar title, a back-arrow icon, a
 * tune icon and a row-scoped text label. Each resolves its string through AppStrings.get when
 * composed.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentShadowingScreen {
    internal val `lambda$2130263404`: @Composable () -> Unit =
        
            @Composable
            {
                YypTopBarTitle(AppStrings.get(R.string.media_eb1ccd80b6b6))
            }
        

    internal val `lambda$1655044300`: @Composable () -> Unit =
        
            @Composable
            { 
                // Uses the same icon and description resource as the back arrows in the other
                // objects, so a change to that resource affects all of them.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.media_11d024154013),
                )
            }
        

    internal val `lambda$1582874111`: @Composable () -> Unit =
        
            @Composable
            { 
                // Uses a different description resource from the player bar's Tune icon and has no
                // size or tint modifiers, so it keeps the default icon size and content colour.
                Icon(
                    imageVector = Icons.Filled.Tune,
                    contentDescription = AppStrings.get(R.string.media_01aff30fd4fb),
                )
            }
        

    internal val `lambda$-2105355096`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_cb63c62e50f8))
            }
        
}
