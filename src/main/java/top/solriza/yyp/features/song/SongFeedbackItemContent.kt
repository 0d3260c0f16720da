/*
 * Renders one lazy-list row by picking the item at the given index from the list captured at
 * construction and showing it as a SongFeedbackListScreenItem inside SongFeedbackCenteredBox.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Item 内容渲染。
 *
 */
internal class SongFeedbackItemContent(
    private val items: List<SongFeedbackRequestItem>,
    private val onOpenProductPath: (String) -> Unit,
    private val itemsState: MutableState<List<SongFeedbackRequestItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Indexes the captured list, not itemsState's current value, so an index past that list's
        // end throws.
        val item = items[i]
        SongFeedbackCenteredBox {
            SongFeedbackListScreenItem(
                item = item,
                onOpenProductPath = onOpenProductPath,
                index = i,
                itemsState = itemsState
            )
        }
    }
}
