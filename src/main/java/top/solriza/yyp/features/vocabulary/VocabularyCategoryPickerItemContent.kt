/*
 * Renders one row of a lazy category picker. It takes the category at the given index from items
 * and shows it as a row that is selected when its uuid is in selection, and clicking the row
 * toggles that uuid. A divider follows unless the index equals categories' last index.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class VocabularyCategoryPickerItemContent(
    private val items: List<VocabularyCategory>,
    private val selection: Set<String>,
    private val onToggleCategory: (String) -> Unit,
    private val categories: List<VocabularyCategory>,
    private val narrowViewport: Boolean,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        val isLast = index == categories.lastIndex
        VocabularyCategoryPickerRow(
            title = category.displayName,
            selected = category.uuid in selection,
            onClick = remember(onToggleCategory, category) { { onToggleCategory(category.uuid) } },
        )

        if (!isLast) {
            HorizontalDivider(
                modifier = Modifier.padding(start = if (narrowViewport) 12.dp else 16.dp),
                color = VocabularyCategoryPickerSeparator,
            )
        }
    }
}
