/*
 * Supplies button and item labels for the vocabulary selection components.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The text comes first, so the forward arrow trails the label in the button row. The arrow has a
 * null content description and is skipped by accessibility services, which leaves the text as the
 * spoken label.
 */
internal val cratVocabularyButtonContent: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.learning_crat_vocabulary_selection_components_ea0ef2ae))
    Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
}

internal val cratVocabularyItemText: @Composable () -> Unit = { Text(AppStrings.get(R.string.learning_crat_vocabulary_selection_components_d2b40c6d)) }

internal val cratVocabularyTextButton: @Composable RowScope.() -> Unit = { Text(AppStrings.get(R.string.learning_crat_learning_components_cb63c62e)) }
