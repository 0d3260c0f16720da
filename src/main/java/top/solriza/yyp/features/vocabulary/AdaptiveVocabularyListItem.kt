/*
 * Renders one grid cell by passing the entry at the given index to VocabularyEntryAdaptiveCard.
 * Each list-wide callback is bound to that entry, so the card only has to report a segment index,
 * a segment or the next status. The mutating and playing flags are true only when the matching
 * uuid equals the entry's uuid.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class AdaptiveVocabularyListItem(
    private val items: List<VocabularyEntry>,
    private val mutatingUuid: String?,
    private val playingUuid: String?,
    private val activeSegmentKey: String?,
    private val activeSegmentIndex: Int?,
    private val onPlay: (VocabularyEntry) -> Unit,
    private val onSegmentPlay: (VocabularyEntry, Int, VocabularySegment) -> Unit,
    private val onEdit: (VocabularyEntry) -> Unit,
    private val onStatusChange: (VocabularyEntry, String) -> Unit,
    private val onDelete: (VocabularyEntry) -> Unit,
    private val showCategoryLabel: Boolean,
    private val showPinyin: Boolean,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        VocabularyEntryAdaptiveCard(
            item = item,
            isMutating = mutatingUuid == item.uuid,
            isPlaying = playingUuid == item.uuid,
            activeSegmentIndex = activeSegmentIndex.takeIf { activeSegmentKey == item.uuid },
            onPlay = { onPlay(item) },
            onSegmentPlay = { segmentIndex, segment -> onSegmentPlay(item, segmentIndex, segment) },
            onEdit = { onEdit(item) },
            onStatusChange = { next -> onStatusChange(item, next) },
            onDelete = { onDelete(item) },
            showCategoryLabel = showCategoryLabel,
            showPinyin = showPinyin,
        )
    }
}
