/*
 * Draws a filled minus icon at a fixed size in a tint the caller picks, with its accessibility
 * label looked up through AppStrings.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Composable
internal fun CheckinSettingsRemoveIcon(tint: Color) {
    // The label is fetched each time this composes, and the 20.dp size replaces Icon's default
    // size.
    Icon(
        imageVector = Icons.Filled.Remove,
        contentDescription = AppStrings.get(R.string.media_fe43f1577032),
        modifier = Modifier.size(20.dp),
        tint = tint
    )
}
