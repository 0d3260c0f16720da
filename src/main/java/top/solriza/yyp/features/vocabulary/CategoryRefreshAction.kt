/*
 * Suspends while the loader refreshes its categories for the given session, always passing true as
 * the second argument.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun categoryRefreshAction(
    loader: VocabularyCategoryLoader,
    session: AuthSession?
) {
    loader.refresh(session, true)
}
