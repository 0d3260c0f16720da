/*
 * Wraps deleting a category by its uuid as a suspend callable; failures from deleteCategory
 * propagate to the caller.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.auth.AuthSession

internal class DeleteCategoryLambda(
    private val service: VocabularyService,
    private val session: AuthSession,
    private val target: VocabularyCategory,
) : suspend () -> Unit {
    override suspend fun invoke() {
        service.deleteCategory(session, target.uuid)
    }
}
