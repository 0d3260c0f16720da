/*
 * Centers sheet content at the top and passes the caller a modifier to apply: full width when the
 * adaptive box reports compact width, otherwise full width capped at maxWidth.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun YypAdaptiveSheetContent(
    modifier: Modifier = Modifier,
    maxWidth: Dp = 640.dp,
    content: @Composable (Modifier) -> Unit
) {
    YypAdaptiveBox(modifier = modifier.fillMaxWidth()) { adaptiveInfo ->
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter
        ) {
            val contentModifier = if (adaptiveInfo.isCompactWidth) {
                Modifier.fillMaxWidth()
            } else {
                // widthIn comes before fillMaxWidth so the fill is capped: on a 900 dp wide screen
                // the content gets 640 dp by default.
                Modifier
                    .widthIn(max = maxWidth)
                    .fillMaxWidth()
            }
            content(contentModifier)
        }
    }
}
