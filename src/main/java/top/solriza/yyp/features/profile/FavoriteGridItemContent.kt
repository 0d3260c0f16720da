/*
 * Builds one favorite card in a lazy grid from an index into items. Per-item flags come from
 * comparing the item's uuid with the deleting, synthesizing and playing uuids, and each callback
 * is wrapped into a no-argument lambda for the card.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class FavoriteGridItemContent(
    private val items: List<TranslateFavoriteItem>,
    private val uiState: ProfileTranslateFavoriteListUiState,
    private val synthesizingUuid: String,
    private val playingUuid: String,
    private val onPlay: (TranslateFavoriteItem) -> Unit,
    private val onCopy: (TranslateFavoriteItem) -> Unit,
    private val onDelete: (TranslateFavoriteItem) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        val isDeleting = uiState.deletingUuid == item.uuid
        val isSynthesizing = synthesizingUuid == item.uuid
        val isPlaying = playingUuid == item.uuid
        // A blank synthesizingUuid disables no card; with "a" synthesizing, card "b" gets playback
        // disabled.
        val isOtherSynthesizing = synthesizingUuid.isNotBlank() && synthesizingUuid != item.uuid
        // Keyed on callback and item, so the lambda stays the same across recompositions.
        val playAction = remember(onPlay, item) { { onPlay(item) } }
        val copyAction = remember(onCopy, item) { { onCopy(item) } }
        val deleteAction = remember(onDelete, item) { { onDelete(item) } }
        ProfileTranslateFavoriteAdaptiveCard(
            item = item,
            deleting = isDeleting,
            synthesizing = isSynthesizing,
            playing = isPlaying,
            playbackDisabled = isOtherSynthesizing,
            onPlay = playAction,
            onCopy = copyAction,
            onDelete = deleteAction,
        )
    }

}
