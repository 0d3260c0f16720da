/*
 * Adapts a vocabulary list to a lazy-list item lambda: for an index it looks up the entry and
 * renders a swipe row, deriving that row's mutating, playing and active-segment state from shared
 * uuids and binding every callback to the entry.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class CompactVocabularyItemContent(
    private val items: List<VocabularyEntry>,
    private val mutatingUuid: String?,
    private val playingUuid: String?,
    private val activeSegmentKey: String?,
    private val activeSegmentIndex: Int?,
    private val onPlay: (VocabularyEntry) -> Unit,
    private val onSegmentPlay: (VocabularyEntry, String, Int?) -> Unit,
    private val onEdit: (VocabularyEntry) -> Unit,
    private val onStatusChange: (VocabularyEntry, String) -> Unit,
    private val onDelete: (VocabularyEntry) -> Unit,
    private val showCategoryLabel: Boolean,
    private val showPinyin: Boolean
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the lazy list's item count
        // must match this list.
        val entry = items[index]
        val isMutating = mutatingUuid == entry.uuid
        val isPlaying = playingUuid == entry.uuid
        // The active segment index reaches only the row whose uuid equals activeSegmentKey; e.g.
        // key "a" with index 3 gives 3 to row "a" and null to all others.
        VocabularyEntrySwipeRow(
            entry = entry,
            isMutating = isMutating,
            isPlaying = isPlaying,
            activeWordsIndex = if (activeSegmentKey == entry.uuid) activeSegmentIndex else null,
            onClick = { onPlay(entry) },
            onPlay = { text, wordsIndex -> onSegmentPlay(entry, text, wordsIndex) },
            onEdit = { onEdit(entry) },
            onStatusChange = { status -> onStatusChange(entry, status) },
            onDelete = { onDelete(entry) },
            showCategoryLabel = showCategoryLabel,
            showPinyin = showPinyin
        )
    }
}
