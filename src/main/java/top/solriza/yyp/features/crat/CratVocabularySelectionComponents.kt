/*
 * Provides the shared Compose pieces for choosing vocabulary items before starting CRAT: a
 * selection state held in a ViewModel, a bar showing the selected count with a Next button, and a
 * notice dialog. The state function keys its ViewModel by the caller's key and forwards each
 * notebook mutation event from the bus to that ViewModel. The bar and the dialog hold no state of
 * their own; callers pass in counts, text and callbacks.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.vocabulary.VocabularyNotebookMutationBus

val cratSelectionWash = Color(0xFFEAF8EF)

val cratSelectionGreen = Color(0xFF20B858)

/** 绑定多词库 CRAT 选择未完成缓冲区，并在词库变化后收束脏数据。*/
@Composable
internal fun rememberCratVocabularySelectionState(key: Any = Unit): MutableState<CratVocabularySelectionState> {
    // Building the key from the argument gives each distinct key its own ViewModel in the current
    // store owner, while the same key reuses one instance across recompositions and configuration
    // changes.
    val selectionViewModel: CratVocabularySelectionViewModel = viewModel(key = "crat-vocabulary-selection:$key")
    val mutationEvent by VocabularyNotebookMutationBus.events.collectAsState()
    // Keyed on the event serial, so the effect restarts only when the serial changes; it also runs
    // once when this composable enters composition, handing the latest event to the ViewModel.
    LaunchedEffect(mutationEvent.serial) {
        selectionViewModel.consumeMutation(mutationEvent)
    }

    // Returns the ViewModel's own MutableState, so caller writes persist in the ViewModel rather
    // than in local composition state.
    return selectionViewModel.state
}

@Composable
internal fun CratVocabularySelectionBar(
    selectedCount: Int,
    itemName: String,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
    floating: Boolean = false,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = if (floating) RoundedCornerShape(999.dp) else MaterialTheme.shapes.extraSmall,
        color = cratSurface.copy(alpha = if (floating) 0.97f else 1f),
        tonalElevation = 0.dp,
        shadowElevation = 10.dp,
        border = if (floating) BorderStroke(width = 1.dp, color = cratFloatingBorder) else null,
    ) {
        // A docked bar adds the navigation bar inset to its bottom padding so the row clears the
        // system bar, e.g. 12dp plus a 24dp inset gives 36dp; a floating bar gets no inset.
        val navigationBottomPadding = if (floating) 0.dp else WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 12.dp + navigationBottomPadding),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column the leftover width, so the button keeps its natural
            // size.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = AppStrings.get(R.string.learning_crat_vocabulary_selection_components_9955312d, selectedCount, itemName),
                    color = cratBrandText,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = AppStrings.get(R.string.learning_crat_vocabulary_selection_components_a1dd8e84, 20),
                    color = cratMutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Button(
                onClick = onNext,
                enabled = selectedCount > 0,
            ) {
                Text(AppStrings.get(R.string.action_next))
                // The icon has no content description because the label beside it already names
                // the action.
                Icon(imageVector = Icons.Filled.ArrowForward, contentDescription = null)
            }
        }
    }
}

@Composable
internal fun CratSelectionNoticeDialog(
    message: String,
    onDismiss: () -> Unit,
) {
    // A blank or whitespace-only message renders nothing, so a caller hides the dialog by clearing
    // the message.
    if (message.isBlank()) return
    // Both the outside-tap dismissal and the confirm button call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.learning_crat_vocabulary_selection_components_621204066)) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(AppStrings.get(R.string.action_confirm))
            }
        },
    )
}
