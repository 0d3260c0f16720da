/*
 * Wraps category creation as a suspend callable that reports its outcome through Compose state.
 * Success clears the typed name; a category-limit failure fills either the limit prompt or the
 * dialog message instead.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal class CreateCategoryLambda(
    private val service: VocabularyService,
    private val session: AuthSession,
    private val name: String,
    private val createNameState: MutableState<String>,
    private val categoryLimitPromptState: MutableState<VocabularyCategoryLimitInfo?>,
    private val dialogMessageState: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            service.createCategory(session, name)
            // Runs only after createCategory returns, so a failed create keeps the typed name in
            // the field.
            createNameState.value = ""
        } catch (limit: VocabularyCategoryLimitException) {
            val info = limit.info
            // VIP-gated limits get the upgrade prompt; others just show the message
            if (info.needVip) {
                categoryLimitPromptState.value = info
            } else {
                dialogMessageState.value = info.userMessage
            }
        }
    }
}
