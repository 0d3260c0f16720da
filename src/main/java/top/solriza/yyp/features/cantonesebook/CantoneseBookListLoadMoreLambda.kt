/*
 * Captures the view model, session and service in a suspend CoroutineScope lambda that calls
 * loadMore when it is launched.
 */
package top.solriza.yyp.features.cantonesebook

import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal fun CantoneseBookListLoadMoreLambda(
    viewModel: CantoneseBookListViewModel,
    session: AuthSession?,
    service: CantoneseBookService,
): suspend CoroutineScope.() -> kotlin.Unit {
    return {
                        viewModel.loadMore(session, service)
                    }
}
