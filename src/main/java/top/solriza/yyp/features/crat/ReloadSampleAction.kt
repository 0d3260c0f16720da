/*
 * Packages reloadSample as a no-argument callback that passes the captured scope, view model,
 * possibly null auth session, sample mode and service on each call.
 */
package top.solriza.yyp.features.crat

import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ReloadSampleAction(
    private val coroutineScope: CoroutineScope,
    private val testViewModel: CratTestViewModel,
    private val session: AuthSession?,
    private val mode: CratSampleMode,
    private val service: CratService,
) : () -> Unit {
    override fun invoke() {
        reloadSample(
            scope = coroutineScope,
            testViewModel = testViewModel,
            session = session,
            mode = mode,
            service = service,
        )
    }

}
