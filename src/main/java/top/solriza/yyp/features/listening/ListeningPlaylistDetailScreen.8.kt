/*
 * Renders status text for the listening playlist detail view: a caller-supplied error message, and
 * a fixed pair of localized texts for an empty playlist. Neither composable holds state, both span
 * the full width, and every font size is passed through yypScaledText.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

@Composable
internal fun ListeningDetailInlineError(message: String) {
    // The polite live region lets accessibility services announce a changed message without
    // interrupting current speech.
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(horizontal = 22.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.error,
        fontSize = 13.sp.yypScaledText(),
        textAlign = TextAlign.Center
    )
}
@Composable
internal fun ListeningPlaylistEmptyState() {
    // Children sit 8dp apart and are centered as boxes, but only the second text sets
    // TextAlign.Center, so a wrapped heading keeps default line alignment.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 44.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both texts come from AppStrings.get by resource id, so their wording follows the app's
        // localization.
        Text(
            text = AppStrings.get(R.string.media_59e978f5a3a0),
            color = AppColors.primaryText,
            fontSize = 22.sp.yypScaledText(),
            fontWeight = FontWeight.Bold
        )
        Text(
            text = AppStrings.get(R.string.media_cb5f92b5ea94),
            color = AppColors.secondaryText,
            fontSize = 15.sp.yypScaledText(),
            textAlign = TextAlign.Center
        )
    }
}
