/*
 * Suspend callable that reloads the bucket view model with its stored kind, possibly null session
 * and service, whatever scope it is called with.
 */
package top.solriza.yyp.features.crat

import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class CratBucketReload(
    private val bucketViewModel: CratBucketViewModel,
    private val kind: CratBucketKind,
    private val session: AuthSession?,
    private val service: CratService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        bucketViewModel.reload(kind, session, service)
    }
}
