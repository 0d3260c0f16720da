/*
 * Writes each Int a flow emits into a Compose MutableIntState, so the state always holds the
 * latest value.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

private class ScrollOffsetCollector(
    private val scrollOffset: MutableIntState
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        scrollOffset.intValue = value
    }
}
