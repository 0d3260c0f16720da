/*
 * Holds the selection state for the UI and ends selection mode when a vocabulary notebook addition
 * is seen.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import top.solriza.yyp.features.vocabulary.VocabularyNotebookMutation
import top.solriza.yyp.features.vocabulary.VocabularyNotebookMutationBus
import top.solriza.yyp.features.vocabulary.VocabularyNotebookMutationEvent

class CratVocabularySelectionViewModel : ViewModel() {
    val state: MutableState<CratVocabularySelectionState> = mutableStateOf(CratVocabularySelectionState())

    /**
     * Starts at the bus's current serial, so an event already present at creation counts as
     * handled.
     */
    private var handledMutationSerial = VocabularyNotebookMutationBus.events.value.serial

    internal fun consumeMutation(event: VocabularyNotebookMutationEvent) {
        // Stale or repeated serials are ignored. Any newer serial advances the marker, but only
        // Added cancels the selection.
        if (event.serial <= handledMutationSerial) return
        handledMutationSerial = event.serial
        if (event.mutation == VocabularyNotebookMutation.Added) {
            state.value = state.value.cancel()
        }
    }
}
