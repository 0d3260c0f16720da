/*
 * Holds fixed composable pieces for the translation result UI. Each one is stored once in an
 * object field, so callers reuse the same lambda instance instead of building a new one on every
 * composition. None of them takes parameters. Their text comes from AppStrings lookups or
 * TranslateJyutpingDisclosure.title, read each time the piece composes, so the language shown
 * follows whatever those return at that moment.
 */
package top.solriza.yyp.features.translate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Settings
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

internal object ComposableSingletonsTranslateResultComponents {
    @JvmField
    var lambda850382135: @Composable () -> Unit = {
        Text(text = TranslateJyutpingDisclosure.title)
    }

    /**
     * The RowScope receiver lets this label be passed wherever a RowScope content lambda is
     * expected.
     */
    @JvmField
    var lambda1547471184: @Composable RowScope.() -> Unit = {
        Text(text = AppStrings.get(R.string.media_cb63c62e50f8))
    }

    /**
     * Compact pill with a settings icon and a one-line label, spaced 5dp apart inside 9dp
     * horizontal and 6dp vertical padding. The icon's content description is null, so
     * accessibility services read only the label.
     */
    @JvmField
    var lambda1804315638: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(
            horizontal = 9.dp,
            vertical = 6.dp,
        ),
            horizontalArrangement = Arrangement.spacedBy(space = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = null,
                modifier = Modifier.size(size = 14.dp),
            )
            Text(
                text = AppStrings.get(R.string.media_c8a4c4b95c9e),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        }

    /**
     * Check icon tinted with the theme's primary colour. Unlike the other icons here, it carries a
     * content description, so it is announced even with no text beside it.
     */
    @JvmField
    var lambda671788181: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = AppStrings.get(R.string.media_514e7c7b0a95),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Copy icon sized by actionPillIconSize. Its null content description marks it as decorative,
     * so accessibility services skip it.
     */
    @JvmField
    var lambda143026815: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(size = actionPillIconSize),
        )
    }
}
