/*
 * Holds two shared pieces of row-scoped composable content as vals of one object, so every read
 * returns the same lambda instance. Each body looks up its label through AppStrings.get whenever
 * it is composed.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentCommonUi {
    internal val `lambda$1676446342`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                // contentDescription is null, so accessibility treats the refresh icon as
                // decorative and the Text beside it carries the label.
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = null,
                )
                Text(AppStrings.get(R.string.media_e2d53a6d3a6a))
            }
        

    internal val `lambda$877073640`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_1ad0763dcadf))
            }
        
}
