/*
 * Passes a reload request, with its optional session and service, to
 * CratArticleListViewModel.reload and suspends until it returns.
 */
package top.solriza.yyp.features.crat

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.features.audio.AudioContentService

internal suspend fun reloadCratArticles(
    listViewModel: CratArticleListViewModel,
    session: AuthSession?,
    service: AudioContentService
) { listViewModel.reload(session = session, service = service) }
