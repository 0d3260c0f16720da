/*
 * Holds fixed icon lambdas for vocabulary list rows: 19dp edit and delete icons and an empty
 * placeholder. The edit icon is tinted with VocabularyColors.brand. The delete icon uses the error
 * color of the current MaterialTheme, read during composition, so it follows the active theme.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object ComposableSingletonsVocabularyListComponents {
    val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = AppStrings.get(R.string.learning_vocabulary_list_components_a7f814c0),
            modifier = Modifier.size(19.dp),
            tint = VocabularyColors.brand
        )
    }
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f),
            modifier = Modifier.size(19.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
    /**
     * Draws nothing; it fits a slot that needs a composable when nothing should appear there.
     */
    val placeholder: @Composable () -> Unit = {}
}
