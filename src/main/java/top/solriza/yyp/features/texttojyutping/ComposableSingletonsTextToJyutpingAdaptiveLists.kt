/*
 * Holds fixed pieces of UI for the adaptive export lists as composable lambda values on a
 * singleton object, so each lambda is created once and the same instance can be passed as slot
 * content wherever it is needed. Strings are looked up through AppStrings.get inside the lambda
 * bodies, so the lookup runs whenever the content is composed, not when the object is initialised.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.filled.Delete
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Shared composable lambdas used by the adaptive export lists.
 */
object ComposableSingletonsTextToJyutpingAdaptiveLists {
    // Delete icon tinted with the theme's error colour.
    internal val `lambda$_229344754`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * The LazyGridItemScope receiver means this can only be supplied where lazy grid item content
     * is expected; it calls ExportRecordAdaptiveNotice with no arguments.
     */
    internal val `lambda$17116860`: @Composable LazyGridItemScope.() -> Unit = {
        ExportRecordAdaptiveNotice()
    }

    // Info row: icon plus a two-line hint in the adaptive primary blue.
    internal val `lambda$152539166`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative for accessibility, since the
            // hint text beside it carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = adaptivePrimaryBlue
            )
            // Text longer than two lines is cut off at maxLines = 2, using the default clip
            // overflow.
            Text(
                text = AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_1af01d32),
                color = adaptivePrimaryBlue,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
