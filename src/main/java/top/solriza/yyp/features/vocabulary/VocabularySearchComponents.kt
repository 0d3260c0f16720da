/*
 * Renders a vocabulary search bar: a single-line text field and a round submit button sit in a
 * bordered card. The text is hoisted, so the caller owns `value` and must feed each
 * `onValueChange` result back in. The keyboard's search action and the button both call
 * `onSubmit`. A clear button appears only while there is text. When `LocalYypUiMetrics` reports a
 * narrow viewport, padding and spacing shrink and the field gets a fixed height.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * A composable getter reads `VocabularyColors.secondaryText` each time it is used during
 * composition, not once when the file loads. This is why every use below must sit inside a
 * composable scope.
 */
private val vocabularySearchSecondaryText: Color
    @Composable get() = VocabularyColors.secondaryText

@Composable
fun VocabularySearchCard(
    value: String,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // `compact` is read once here and drives all the size choices below, so a change in viewport
    // width recomposes them together.
    val metrics = LocalYypUiMetrics.current
    val compact = metrics.isNarrowViewport
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
        border = BorderStroke(1.dp, VocabularyColors.subtleStroke)
    ) {
        // Worked values: a compact viewport gets 8dp horizontal, 8dp vertical padding and 8dp
        // spacing. Otherwise it gets 12dp, 10dp and 10dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (compact) 8.dp else 12.dp,
                    vertical = if (compact) 8.dp else 10.dp
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp)
        ) {
            // The field keeps no text of its own; it shows `value` and reports each edit. The
            // keyboard's search action calls `onSubmit`, the same callback as the round button.
            // `weight(1f)` gives the field all the width left after the 40dp button and the
            // spacing. In compact mode its height is fixed at 48dp. The indicator colors are
            // transparent and every container color is `fieldSurface`, so the field shows no
            // underline in any state.
            TextField(
                value = value,
                onValueChange = onValueChange,
                placeholder = { Text(stringResource(R.string.vocab_search)) },
                leadingIcon = {
                    Text(
                        "⌕",
                        style = MaterialTheme.typography.titleMedium,
                        color = vocabularySearchSecondaryText
                    )
                },
                trailingIcon = {
                    if (value.isNotBlank()) {
                        // This button is composed only when `value` has a non-whitespace
                        // character, so input such as "  " shows no clear button. Clearing sends
                        // "" through `onValueChange`, the same path as typing.
                        IconButton(onClick = { onValueChange("") }) {
                            Text("⌫")
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
                singleLine = true,
                modifier = Modifier
                    .weight(1f)
                    .then(if (compact) Modifier.height(48.dp) else Modifier),
                shape = RoundedCornerShape(10.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = VocabularyColors.fieldSurface,
                    unfocusedContainerColor = VocabularyColors.fieldSurface,
                    disabledContainerColor = VocabularyColors.fieldSurface,
                    errorContainerColor = VocabularyColors.fieldSurface,
                    cursorColor = VocabularyColors.brand,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent,
                    focusedLeadingIconColor = vocabularySearchSecondaryText,
                    unfocusedLeadingIconColor = vocabularySearchSecondaryText,
                    focusedTrailingIconColor = vocabularySearchSecondaryText,
                    unfocusedTrailingIconColor = vocabularySearchSecondaryText,
                    focusedPlaceholderColor = vocabularySearchSecondaryText,
                    unfocusedPlaceholderColor = vocabularySearchSecondaryText
                )
            )
            // `onSubmit` is passed straight through, so the button fires whether or not `value` is
            // blank. Any check on the query is left to the caller.
            Surface(
                shape = CircleShape,
                color = VocabularyColors.brand,
                onClick = onSubmit,
                modifier = Modifier.size(40.dp)
            ) {
                // The `Box` centers the glyph inside the fixed 40dp circle.
                Box(contentAlignment = Alignment.Center) {
                    Text("✓", color = vocabularySearchSecondaryText)
                }
            }
        }
    }
}
