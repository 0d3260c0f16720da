/*
 * Renders one lazy-list row by index, looking up the detail item and handing it to
 * VocabularyDetailItemCard with its index, the current playing key and both entry callbacks.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class VocabularyDetailItemContent(
    private val items: List<VocabularyDetailItem>,
    private val playingKey: String?,
    private val onPlay: (VocabularyEntry, Int) -> Unit,
    private val onOpenAdd: (VocabularyEntry, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        VocabularyDetailItemCard(item, index, playingKey, onPlay, onOpenAdd)
    }
}
