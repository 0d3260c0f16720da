/*
 * Marks a saved item as pending deletion by writing it into a shared state holder when invoked.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAction(
    private val item: TextToJyutpingSavedItem,
    private val deleteTarget: MutableState<TextToJyutpingSavedItem?>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = item
    }
}
