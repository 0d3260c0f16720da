/*
 * Keeps four list-item bodies with a LazyItemScope receiver as object vals, so the same instance
 * is passed every time: a loading indicator, a state panel message and two bottom spacers. The
 * strings are resolved through AppStrings.get on each composition, not once when the object is
 * created.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentDetailLayouts {
    internal val `lambda$804564908`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                AppLoadingIndicator(message = AppStrings.get(R.string.media_343296324388))
            }
        

    internal val `lambda$1043356995`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                AudioContentStatePanel(text = AppStrings.get(R.string.media_8c4d505e5ac1))
            }
        

    internal val `lambda$-461574283`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                // Same body as lambda$187694022. Both read AudioPlayerContentBottomSpacer, so
                // changing that value changes the height of both spacers together.
                Spacer(modifier = Modifier.height(AudioPlayerContentBottomSpacer))
            }
        

    internal val `lambda$187694022`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                Spacer(modifier = Modifier.height(AudioPlayerContentBottomSpacer))
            }
        
}
