/*
 * Keeps one shared composable whose only output is an empty Box of fixed height.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentPoetryViews {
    internal val `lambda$1357743233`: @Composable () -> Unit =
        
            @Composable
            {
                // With no children and only a height modifier, the Box draws nothing and adds 1.dp
                // of height to its parent's layout.
                Box(
                    modifier = Modifier.height(height = 1.dp),
                )
            }
        
}
