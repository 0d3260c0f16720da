/*
 * Lays out one row with a lock icon, two lines of localized text and a button, as the body of a
 * locked-episode card. It holds no state, so the caller's onClick is the only way it affects
 * anything.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.mediaListBrandText
import top.solriza.yyp.features.common.mediaListMutedText
import top.solriza.yyp.features.common.mediaListWarningText

// Content of the VIP-required card: lock icon, message and an action button.
@Composable
internal fun VideoEpisodeNeedVipCardContent(
    onClick: () -> Unit
) {
    // The 14dp padding surrounds the whole row, and a 12dp gap separates the icon, the text column
    // and the button.
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null contentDescription, accessibility services skip this icon and rely on the
        // text beside it.
        androidx.compose.material3.Icon(
            Icons.Default.Lock,
            contentDescription = null,
            tint = mediaListWarningText
        )
        // weight(1f) gives the column whatever width is left after the icon and button are
        // measured, so long text wraps instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // The semibold heading uses the brand colour, and the line below uses muted small text
            // for supporting detail.
            Text(AppStrings.get(R.string.media_7c801934b58b), color = mediaListBrandText, fontWeight = FontWeight.SemiBold)
            Text(AppStrings.get(R.string.media_067fb6ac06c3), color = mediaListMutedText, style = MaterialTheme.typography.bodySmall)
        }
        // The button only forwards taps to the caller's onClick.
        Button(
            onClick = onClick
        ) {
            Text(AppStrings.get(R.string.media_95c62ff2e27a))
        }
    }
}
