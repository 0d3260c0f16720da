/*
 * Renders one saved item row of a lazy list from its index. The row is shown as deleting when its
 * uuid equals the ui state's deleting uuid. Open and delete actions are remembered per item.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class SavedListItemContent(
    private val items: List<TextToJyutpingSavedItem>,
    private val onOpenProductPath: (String) -> Unit,
    private val uiState: State<TextToJyutpingSavedListUiState>,
    private val deleteTarget: MutableState<TextToJyutpingSavedItem?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading uiState.value inside this composable makes the row recompose whenever the ui
        // state changes.
        SavedItemRow(
            item = item,
            isDeleting = uiState.value.deletingUuid == item.uuid,
            onOpen = remember(onOpenProductPath, item) { OpenProductAction(onOpenProductPath, item) },
            onDelete = remember(item) { ConfirmDeleteAction(item, deleteTarget) }
        )
    }
}
