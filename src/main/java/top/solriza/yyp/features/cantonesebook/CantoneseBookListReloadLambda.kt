/*
 * Captures the view model, session and service in a suspend CoroutineScope lambda that calls
 * reload when it is launched.
 */
package top.solriza.yyp.features.cantonesebook

import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal fun CantoneseBookListReloadLambda(
    viewModel: CantoneseBookListViewModel,
    session: AuthSession?,
    service: CantoneseBookService,
): suspend CoroutineScope.() -> kotlin.Unit {
    return {
                            viewModel.reload(session, service)
                        }
}
