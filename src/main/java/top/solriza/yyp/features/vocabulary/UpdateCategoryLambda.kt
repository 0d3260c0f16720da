/*
 * Wraps renaming a category as a suspend callable that passes the target's uuid and the new name
 * to updateCategory; exceptions are not caught here.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.auth.AuthSession

internal class UpdateCategoryLambda(
    private val service: VocabularyService,
    private val session: AuthSession,
    private val target: VocabularyCategory,
    private val name: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        service.updateCategory(session, target.uuid, name)
    }
}
