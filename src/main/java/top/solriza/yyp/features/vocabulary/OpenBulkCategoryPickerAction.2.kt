/*
 * Wraps a call to openBulkCategoryPicker as a no-argument function object, so it can be passed
 * where a plain callback is expected. The loader, scope, entries, both dialog flags and the
 * session are captured once, at construction.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class OpenBulkCategoryPickerAction(
    private val categoryLoader: VocabularyCategoryLoader,
    private val scope: CoroutineScope,
    private val entries: MutableState<List<VocabularyPendingEntry>>,
    private val showBulkCategoryConfirmation: MutableState<Boolean>,
    private val showBulkCategoryPicker: MutableState<Boolean>,
    private val session: AuthSession
) : () -> Unit {
    /**
     * Each call passes the same captured state holders, so it sees their current values at that
     * moment.
     */
    override fun invoke() {
        openBulkCategoryPicker(categoryLoader, scope, entries, showBulkCategoryConfirmation, showBulkCategoryPicker, session)
    }
}
