/*
 * Wraps the top-level migrateSelected call as a no-argument function object. It captures the
 * loaded entries, the selected ID set, the target UUID, the saving and error holders, the service,
 * the session, the source category and an onComplete callback. Since the holders are captured
 * rather than their values, each invoke works on the selection as it is at that moment.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class MigrateSelectedReference(
    private val scope: CoroutineScope,
    private val entries: MutableState<List<VocabularyEntry>>,
    private val selectedIds: MutableState<Set<String>>,
    private val targetUuid: MutableState<String>,
    private val isSaving: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val onComplete: () -> Unit,
    private val service: VocabularyService,
    private val session: AuthSession,
    private val source: VocabularyCategory,
) : () -> Unit {
    override fun invoke() {
        migrateSelected(
            scope = scope,
            entries = entries,
            selectedIds = selectedIds,
            targetUuid = targetUuid,
            isSaving = isSaving,
            errorMessage = errorMessage,
            onComplete = onComplete,
            service = service,
            session = session,
            source = source,
        )
    }
}
