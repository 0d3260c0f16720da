/*
 * Passes a load-more request, with its optional session and service, to
 * CratArticleListViewModel.loadMore and suspends until it returns.
 */
package top.solriza.yyp.features.crat

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.features.audio.AudioContentService

internal suspend fun loadMoreCratArticles(
    listViewModel: CratArticleListViewModel,
    session: AuthSession?,
    service: AudioContentService
) { listViewModel.loadMore(session = session, service = service) }
