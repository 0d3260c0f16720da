/*
 * Renders the bottom save bar for adding vocabulary and provides helpers for category handling on
 * lists of pending entries. The bar picks its layout from width breakpoints and from the shared
 * narrow-viewport metric, and it forwards taps to onSave. The list helpers compare, intersect or
 * replace entries by returning new values rather than changing the receiver.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText

/**
 * Shows a single full-width save button. The caller controls it through canSave, which enables it,
 * and isSaving, which swaps its label for a spinner.
 */
@Composable
internal fun VocabularyAddSaveBar(
    isSaving: Boolean,
    canSave: Boolean,
    onSave: () -> Unit,
) {
    val narrowViewport = LocalYypUiMetrics.current.isNarrowViewport
    BoxWithConstraints {
        // Breakpoints: a width of 700dp is wide but not expanded, so the button is capped at 760dp
        // with 24dp side padding. At 900dp or more the cap becomes 1120dp with 32dp padding.
        val wide = maxWidth >= 600.dp
        val expanded = maxWidth >= 900.dp
        val maxContentWidth = if (expanded) 1120.dp else 760.dp
        val horizontalPadding = if (expanded) 32.dp else 24.dp
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = VocabularyColors.surface.copy(alpha = if (wide) 0.94f else 1f),
            shadowElevation = if (wide) 0.dp else 6.dp,
        ) {
            Column {
                if (wide) {
                    HorizontalDivider(color = VocabularyColors.separator)
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottomDockContentPadding(0.dp, 0.dp, 0.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Button(
                        onClick = onSave,
                        enabled = canSave,
                        modifier = if (wide) {
                            Modifier
                                .widthIn(max = maxContentWidth)
                                .fillMaxWidth()
                                .padding(horizontal = horizontalPadding, vertical = 10.dp)
                                .height(50.dp)
                        } else {
                            // Below 600dp the button fills the width, and narrowViewport further
                            // shrinks its padding and drops its height from 50dp to 48dp.
                            Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = if (narrowViewport) 10.dp else 16.dp,
                                    vertical = if (narrowViewport) 8.dp else 10.dp,
                                )
                                .height(if (narrowViewport) 48.dp else 50.dp)
                        },
                        shape = RoundedCornerShape(10.dp),
                    ) {
                        // Enablement follows canSave alone, so the caller decides whether taps are
                        // possible while a save is running.
                        if (isSaving) {
                            CircularProgressIndicator(strokeWidth = 2.dp)
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
                                contentDescription = null,
                                modifier = Modifier.size(21.dp),
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                AppStrings.get(R.string.learning_vocabulary_detail_screen_3031db73),
                                fontSize = yypScaledText(17.sp),
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Trims the value, then maps blank input and the sentinels ALL and UNCATEGORIZED to an empty
 * string, ignoring case. For example, " all " becomes "" and " Verbs " becomes "Verbs".
 */
internal fun normalizedDefaultCategory(value: String): String {
    val normalized = value.trim()
    return when {
        normalized.isBlank() -> ""
        normalized.uppercase() == "ALL" -> ""
        normalized.uppercase() == "UNCATEGORIZED" -> ""
        else -> normalized
    }
}

internal fun List<VocabularyPendingEntry>.haveMixedCategorySelections(): Boolean {
    // Set equality ignores element order, so {a,b} and {b,a} count as the same selection. An empty
    // or single-entry list returns false.
    return map { entry -> entry.categoryUuids }.distinct().size > 1
}

internal fun List<VocabularyPendingEntry>.sharedCategorySelection(): Set<String> {
    val first = firstOrNull()?.categoryUuids ?: emptySet()
    // Intersects every entry's category set, starting from the first. Sets {a,b} and {b,c} give
    // {b}, and an empty list gives an empty set.
    return drop(1).fold(first) { shared, entry -> shared.intersect(entry.categoryUuids) }
}

/**
 * Builds a new list with the item at index replaced. An out-of-range index returns an unchanged
 * copy.
 */
internal fun <T> List<T>.replaceAt(index: Int, value: T): List<T> =
    mapIndexed { itemIndex, item -> if (itemIndex == index) value else item }
