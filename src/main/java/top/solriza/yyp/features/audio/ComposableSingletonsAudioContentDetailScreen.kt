/*
 * Provides three fixed pieces of screen content as shared object vals: a row-scoped text label, a
 * plain text label and a back-arrow icon. Every string is looked up through AppStrings.get when
 * the lambda is composed.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentDetailScreen {
    internal val `lambda$2123785531`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                // Uses the same resource id as lambda$-2105355096 in the shadowing screen object,
                // so both show the same text.
                Text(AppStrings.get(R.string.media_cb63c62e50f8))
            }
        

    internal val `lambda$-954002284`: @Composable () -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_ab3656a956f5))
            }
        

    internal val `lambda$939648633`: @Composable () -> Unit =
        
            @Composable
            { 
                // The auto-mirrored arrow flips in right-to-left layouts. Its description resource
                // is the one shared by every back icon in these objects.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.media_11d024154013),
                )
            }
        
}
