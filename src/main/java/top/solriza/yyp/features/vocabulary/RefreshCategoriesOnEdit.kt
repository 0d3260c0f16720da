/*
 * Refreshes vocabulary categories for the session through the loader, always passing force = true.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun refreshCategoriesOnEdit(
    categoryLoader: VocabularyCategoryLoader,
    session: AuthSession,
) {
    categoryLoader.refresh(session, force = true)
}
