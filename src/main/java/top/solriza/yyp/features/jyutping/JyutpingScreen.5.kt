/*
 * Renders the Jyutping lookup's search bar as one row: a decorative search icon, a single-line
 * text field, a count of trimmed characters and a square submit button. The caller owns the query
 * and the loading flag. Edits flow out through onQueryChange, and both the keyboard's search
 * action and the button call onSearch. While loading is true, the field and button are disabled
 * and the button shows a spinner instead of its arrow.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypUiMetrics

@Composable
internal fun SearchPanelRow(
    metrics: YypUiMetrics,
    colors: JyutpingLookupColors,
    loading: Boolean,
    onSearch: () -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
) {
    // Children sit a scaled 8 dp apart and are centred vertically, so the icon, counter and button
    // line up with the field's text.
    Row(
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description is null because the icon only decorates; the button carries the spoken
        // label.
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(metrics.scaled(22.dp)),
            tint = colors.secondaryText,
        )
        // weight(1f) gives the field all the width left after the fixed-size icon, counter and
        // button. On a narrow viewport its height is pinned to 48 dp, which is not passed through
        // metrics.scaled; otherwise it keeps its default height. Transparent container and
        // indicator colours let it blend into the panel.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .then(if (metrics.isNarrowViewport) Modifier.height(48.dp) else Modifier),
            enabled = !loading,
            placeholder = { Text(AppStrings.get(R.string.learning_jyutping_screen_712cb863)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = colors.primaryText,
                unfocusedTextColor = colors.primaryText,
                disabledTextColor = colors.tertiaryText,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                focusedPlaceholderColor = colors.tertiaryText,
                unfocusedPlaceholderColor = colors.tertiaryText,
                disabledPlaceholderColor = colors.tertiaryText,
            ),
        )
        // Counts the query after trimming, so "  粵語 " shows 2/10, since each character below
        // U+FFFF adds one to length.
        Text(
            text = "${query.trim().length}/10",
            color = colors.secondaryText,
            style = MaterialTheme.typography.bodySmall,
        )
        // Enabled only when not loading and the trimmed query is non-empty, so a query of only
        // spaces keeps it disabled. Zero content padding lets the icon or spinner fit inside the
        // scaled 42 dp square.
        Button(
            onClick = onSearch,
            modifier = Modifier.size(metrics.scaled(42.dp)),
            enabled = !loading && query.trim().isNotEmpty(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                disabledContainerColor = colors.disabledButton,
                disabledContentColor = colors.disabledContent,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // The button is disabled while loading, so the white spinner is drawn over the
            // disabledButton colour rather than the accent.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(metrics.scaled(18.dp)),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = AppStrings.get(R.string.learning_jyutping_screen_711363c4),
                )
            }
        }
    }
}
