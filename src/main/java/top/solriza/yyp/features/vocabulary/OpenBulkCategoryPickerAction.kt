/*
 * Builds a no-argument callback that, each time it runs, calls openBulkCategoryPicker with the
 * loader, scope, entry list and both dialog flags captured here. The session is captured when the
 * callback is built, so a later session change is only seen by a newly built callback.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal fun openBulkCategoryPickerAction(
    categoryLoader: VocabularyCategoryLoader,
    scope: CoroutineScope,
    entries: MutableState<List<VocabularyPendingEntry>>,
    showBulkCategoryConfirmation: MutableState<Boolean>,
    showBulkCategoryPicker: MutableState<Boolean>,
    session: AuthSession?
): () -> Unit {
    return {
        openBulkCategoryPicker(
            categoryLoader = categoryLoader,
            scope = scope,
            entries = entries,
            showBulkCategoryConfirmation = showBulkCategoryConfirmation,
            showBulkCategoryPicker = showBulkCategoryPicker,
            session = session
        )
    }
}
