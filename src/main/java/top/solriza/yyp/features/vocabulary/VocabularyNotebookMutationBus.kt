/*
 * Process-wide broadcast of vocabulary notebook changes. Publishers call publish, and collectors
 * observe the latest event through the read-only StateFlow.
 */
package top.solriza.yyp.features.vocabulary

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object VocabularyNotebookMutationBus {
    private val eventsState = MutableStateFlow(VocabularyNotebookMutationEvent())

    val events: StateFlow<VocabularyNotebookMutationEvent> = eventsState.asStateFlow()

    fun publish(mutation: VocabularyNotebookMutation = VocabularyNotebookMutation.Changed) {
        // The serial is raised on every call, so each event differs from the last one. StateFlow
        // drops values equal to the current one, so this lets two Changed events in a row still
        // reach collectors.
        eventsState.value = eventsState.value.copy(
            serial = eventsState.value.serial + 1,
            mutation = mutation,
        )
    }
}
