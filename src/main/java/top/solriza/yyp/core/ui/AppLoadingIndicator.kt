/*
 * Draws the app's shared loading state: a 28 dp brand-colored spinner with an optional centered
 * message under it, 12 dp apart and centered both ways in a column.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A centered spinner with its message under it; [fillMaxSize] centers it in the whole page. */
@Composable
fun AppLoadingIndicator(
    message: String = "",
    modifier: Modifier = Modifier,
    fillMaxSize: Boolean = false,
) {
    // The caller's modifier wraps the chosen fill and the 24 dp padding; without fillMaxSize the
    // column takes only the full width and wraps its height.
    Column(
        modifier = modifier
            .then(if (fillMaxSize) Modifier.fillMaxSize() else Modifier.fillMaxWidth())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = AppColors.brand, strokeWidth = 3.dp)
        // A blank message shows the spinner alone, so no empty text line takes up the 12 dp gap.
        if (message.isNotBlank()) {
            Text(
                text = message,
                color = AppColors.secondaryText,
                fontSize = yypScaledText(14.sp),
                textAlign = TextAlign.Center,
            )
        }
    }
}
