/*
 * Suspends until the given playback waiter completes, then returns its Boolean result.
 */
package top.solriza.yyp.features.crat

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitPlaybackWaiter(
    waiter: CompletableDeferred<Boolean>,
): Boolean = waiter.await()
