/*
 * Returns a suspend block that sets subtitleOnlyListMode to expandedDetail. That Boolean is
 * captured at creation, so rebuild the block when it changes.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal fun subtitleOnlyListModeAction(
    subtitleOnlyListMode: MutableState<Boolean>,
    expandedDetail: Boolean,
): suspend CoroutineScope.() -> Unit = { subtitleOnlyListMode.value = expandedDetail }
