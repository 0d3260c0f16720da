/*
 * Runs the same forced category refresh for the session, with force always set to true.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun refreshCategoriesOnPin(
    categoryLoader: VocabularyCategoryLoader,
    session: AuthSession,
) {
    categoryLoader.refresh(session, force = true)
}
