/*
 * Renders the parts of the vocabulary list: the entry card with swipe and long-press reveal of
 * pinyin, the status filter track, the mastery summary, the search header, and the loading and
 * message cards. The entry card keeps two pieces of local state keyed to the entry's uuid, a
 * reveal flag and an animated sideways offset. Gesture callbacks drive both through coroutines
 * launched in a scope remembered with the card. Whether an entry is playing or being changed is
 * not stored here; the card compares the caller's playingUuid and mutatingUuid with its own uuid.
 * Every panel that reuses the filter track shows all VocabularyFilter entries in declaration
 * order.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.offset
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

// How far a row may be swiped sideways, and how far counts as a swipe that peeks at the pinyin.
private const val EntrySwipeMaxOffset = 96f
/**
 * This is half the maximum travel, so a drag must end at least 48 of the 96 units away from rest
 * to count. It is compared with the absolute offset, so a swipe in either direction works.
 */
private const val EntrySwipeRevealOffset = 48f

/**
 * One notebook entry: its ruby line (tap a character to hear it), play, mastered toggle, edit and
 * delete. With pinyin hidden, a long press or a sideways swipe shows it for three seconds.
 */
@Composable
internal fun VocabularyEntryCard(
    entry: VocabularyEntry,
    mutatingUuid: String,
    playingUuid: String?,
    activeSegmentKey: String?,
    activeSegmentIndex: Int?,
    onPlay: () -> Unit,
    onSegmentPlay: (Int, VocabularySegment) -> Unit,
    onEdit: () -> Unit,
    onStatusChange: (String) -> Unit,
    onDelete: () -> Unit,
    showCategoryLabel: Boolean,
    showPinyin: Boolean,
) {
    // Runs the offset animations and the reveal timer. The scope is tied to this card's
    // composition, so its jobs are cancelled when the card leaves.
    val scope = rememberCoroutineScope()
    // Keyed on the uuid so that when the card shows another entry, the reveal flag starts out
    // false instead of carrying over.
    val revealPinyin = remember(entry.uuid) { mutableStateOf(false) }
    // Also keyed on the uuid, so a different entry starts unshifted at offset 0.
    val rowOffset = remember(entry.uuid) { Animatable(0f) }
    val isPlaying = playingUuid == entry.uuid
    val isMutating = mutatingUuid == entry.uuid
    // The status is normalized before the comparison. Any status that does not normalize to
    // mastered counts as not mastered, and the toggle then offers to mark it mastered.
    val mastered = VocabularyEntry.normalizedStatus(entry.status) == VocabularyEntry.STATUS_MASTERED
    // The offset lambda reads the animated value at placement, so each animation frame moves the
    // card without recomposing its content.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .offset { IntOffset(rowOffset.value.roundToInt(), 0) }
            .pointerInput(showPinyin, PinyinLongPressHandler(showPinyin, scope, revealPinyin))
            .pointerInput(entry.uuid, showPinyin) {
                // The detector is keyed on uuid and showPinyin, so it restarts with current values
                // and onDragEnd never tests a stale setting. On release, the swipe test reads the
                // offset before the return animation is launched, so it sees where the finger let
                // go. For example, a drag to +70 reveals the pinyin and springs back, while a drag
                // to +40 only springs back.
                detectHorizontalDragGestures(
                    onDragStart = { scope.launch { StopRowOffsetAnimation(rowOffset).run() } },
                    onDragEnd = {
                        val swiped = abs(rowOffset.value) >= EntrySwipeRevealOffset
                        scope.launch { AnimateRowOffsetToRest(rowOffset).run() }
                        if (swiped && !showPinyin) scope.launch { RevealPinyinAfterSwipe(revealPinyin).run() }
                    },
                    onDragCancel = { scope.launch { AnimateRowOffsetBackToRest(rowOffset).run() } },
                ) { _, dragAmount ->
                    val next = (rowOffset.value + dragAmount).coerceIn(-EntrySwipeMaxOffset, EntrySwipeMaxOffset)
                    // Each step adds to the offset as it stands and is clamped before the snap.
                    // Two fast steps of +60 therefore stop at 96, not 120.
                    scope.launch { SnapRowOffset(rowOffset, next).run() }
                }
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isPlaying) VocabularyColors.secondarySurface else VocabularyColors.surface,
        ),
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The active index is passed only when the caller's active segment key is this
                // entry's uuid, so a highlight meant for another card never shows here. Pinyin
                // shows while the setting is on or while a reveal is running.
                VocabularyRubyLine(
                    segments = entry.segments,
                    fallback = entry.word,
                    modifier = Modifier.weight(1f),
                    activeSegmentIndex = activeSegmentIndex.takeIf { activeSegmentKey == entry.uuid },
                    compact = true,
                    showPinyin = showPinyin || revealPinyin.value,
                    onSegmentClick = onSegmentPlay,
                )
                // Play and stop share one button. This card only swaps the icon and label from
                // playingUuid; the caller decides what a tap does.
                IconButton(onClick = onPlay) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                        contentDescription = AppStrings.get(
                            if (isPlaying) R.string.learning_vocabulary_detail_screen_ff86bc19 else R.string.learning_vocabulary_detail_screen_bf396a0a,
                            entry.word,
                        ),
                        tint = VocabularyColors.brand,
                    )
                }
            }
            if (showCategoryLabel) {
                Text(entry.categoryLabel, color = VocabularyColors.secondaryText, fontSize = yypScaledText(13.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // A note of only whitespace is skipped instead of drawing an empty line.
            if (entry.note.isNotBlank()) {
                Text(entry.note, color = VocabularyColors.secondaryText, fontSize = yypScaledText(14.sp))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The toggle sends the opposite status: a mastered entry goes to STATUS_NEW and
                // any other entry goes to STATUS_MASTERED. The button is disabled while this entry
                // is the one being changed, so a second tap cannot send another change before the
                // first ends.
                TextButton(
                    onClick = {
                        onStatusChange(if (mastered) VocabularyEntry.STATUS_NEW else VocabularyEntry.STATUS_MASTERED)
                    },
                    enabled = !isMutating,
                ) {
                    // The spinner takes the label's place inside the same button, so the row keeps
                    // its layout while the change runs.
                    if (isMutating) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Text(
                            AppStrings.get(
                                if (mastered) R.string.learning_vocabulary_list_components_mark_unmastered else R.string.learning_vocabulary_list_components_mark_mastered,
                            ),
                            color = if (mastered) VocabularyColors.unmasteredAccent else VocabularyColors.successAccent,
                        )
                    }
                }
                // Taking the remaining width pushes the edit and delete buttons to the row's end,
                // with the status label right-aligned next to them.
                Text(
                    entry.statusLabel,
                    modifier = Modifier.weight(1f),
                    color = VocabularyColors.tertiaryText,
                    fontSize = yypScaledText(13.sp),
                    textAlign = TextAlign.End,
                )
                IconButton(onClick = onEdit, content = ComposableSingletonsVocabularyListComponents.editIcon)
                IconButton(onClick = onDelete, content = ComposableSingletonsVocabularyListComponents.deleteIcon)
            }
        }
    }
}

/** ALL / UNMASTERED / MASTERED as a segmented track. */
@Composable
internal fun StatusFilterPanel(
    selected: VocabularyFilter,
    onSelected: (VocabularyFilter) -> Unit,
) {
    Surface(shape = RoundedCornerShape(10.dp), color = VocabularyColors.segmentTrack, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(3.dp)) {
            // Each segment has weight 1, so the track splits evenly among all filters. The
            // selected segment sits on the surface colour and the others stay transparent over the
            // track.
            VocabularyFilter.entries.forEach { filter ->
                val isSelected = filter == selected
                Surface(
                    onClick = { onSelected(filter) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    color = if (isSelected) VocabularyColors.surface else Color.Transparent,
                ) {
                    Text(
                        filter.label,
                        modifier = Modifier.padding(vertical = 8.dp),
                        textAlign = TextAlign.Center,
                        color = if (isSelected) VocabularyColors.primaryText else VocabularyColors.secondaryText,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/** The wide layout's filter: the segmented track under the mastery summary. */
@Composable
internal fun AdaptiveStatusFilterPanel(
    selected: VocabularyFilter,
    stats: VocabularyStats,
    onSelected: (VocabularyFilter) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(bottom = 4.dp)) {
        VocabularyListSummary(stats = stats)
        StatusFilterPanel(selected = selected, onSelected = onSelected)
    }
}

/** Counts of the list: total, unmastered, mastered and the mastery rate. */
@Composable
internal fun VocabularyListSummary(
    stats: VocabularyStats,
    modifier: Modifier = Modifier,
) {
    // Passes four format arguments in this order: total, unmastered, mastered, rate. The
    // resource's placeholders must take them in the same order.
    Text(
        AppStrings.get(
            R.string.learning_vocabulary_list_components_summary,
            stats.total,
            stats.unmasteredCount,
            stats.masteredCount,
            stats.masteryRate,
        ),
        modifier = modifier,
        color = VocabularyColors.secondaryText,
        fontSize = yypScaledText(14.sp),
    )
}

/** The header of a search: what was searched, and the filter of its results. */
@Composable
internal fun VocabularySearchResultPanel(
    keyword: String,
    currentFilter: VocabularyFilter,
    onFilter: (VocabularyFilter) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(bottom = 4.dp)) {
        // The keyword is trimmed only for display; the caller's search value is not changed.
        Text(
            AppStrings.get(R.string.learning_vocabulary_list_components_search_keyword, keyword.trim()),
            color = VocabularyColors.primaryText,
            fontSize = yypScaledText(16.sp),
            fontWeight = FontWeight.SemiBold,
        )
        StatusFilterPanel(selected = currentFilter, onSelected = onFilter)
    }
}

/** A card with a spinner and a message, shown while a list loads. */
@Composable
internal fun LoadingCard(message: String = AppStrings.get(R.string.learning_vocabulary_detail_screen_76f3dcb1)) {
    // The default message is looked up again at every call that omits one.
    DetailStateCard(message)
}

/** A card with a message and one action (retry, add...); a prominent card puts the action on a button. */
@Composable
internal fun MessageCard(
    title: String,
    actionText: String,
    onAction: () -> Unit,
    prominent: Boolean = false,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, color = VocabularyColors.primaryText, textAlign = TextAlign.Center)
            // A prominent card uses a filled button and any other card uses a text button. Both
            // call the same onAction.
            if (prominent) {
                androidx.compose.material3.Button(onClick = onAction) { Text(actionText) }
            } else {
                TextButton(onClick = onAction) { Text(actionText) }
            }
        }
    }
}
