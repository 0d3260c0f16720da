/*
 * Wraps the top-level migrateAll call as a no-argument function object. It captures the source
 * category, the target UUID holder, the saving and error state, the service and the session. Each
 * invoke passes them unchanged, together with the caller's onComplete callback.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class MigrateAllReference(
    private val source: VocabularyCategory,
    private val scope: CoroutineScope,
    private val targetUuid: MutableState<String>,
    private val isSaving: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val service: VocabularyService,
    private val session: AuthSession,
    private val onComplete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        migrateAll(
            source = source,
            scope = scope,
            targetUuid = targetUuid,
            isSaving = isSaving,
            errorMessage = errorMessage,
            service = service,
            session = session,
            onComplete = onComplete,
        )
    }
}
