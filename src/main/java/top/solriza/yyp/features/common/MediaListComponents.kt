/*
 * Shared Compose building blocks for media list screens: theme colour getters, pure helpers that
 * filter speech rates, order tags and test tag selection, and composables for tag and speech-rate
 * filter chips, a full tag picker sheet, metadata chips and a corner access badge. State is never
 * held here; callers pass the active tag slug/id and speech-rate value down and receive selections
 * back through callbacks, so the same selection inputs drive the preview bar and the sheet
 * consistently. The helper isActive decides chip highlighting in both the preview bar and the
 * sheet.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent

/**
 * Maximum number of tag chips shown in the preview bar after the fixed "all" chip, so the bar
 * holds up to six chips; the rest are reachable only through the selection sheet.
 */
private const val MediaListTagFilterPreviewLimit = 5

/** 列表组件使用的主题颜色。 */
internal val MediaListPageBackground: Color @Composable get() = AppColors.pageBackground
internal val MediaListSurface: Color @Composable get() = AppColors.surface
internal val MediaListBrandText: Color @Composable get() = AppColors.brandText
internal val MediaListMutedText: Color @Composable get() = AppColors.mutedBrandText
internal val MediaListPrimaryBlue: Color @Composable get() = AppColors.brand
internal val MediaListPrimaryWash: Color @Composable get() = AppColors.brandWash
internal val MediaListFilterActiveBlue: Color @Composable get() = AppColors.brand
/**
 * The speech-rate colours are local light/dark pairs resolved through AppColors.dynamic instead of
 * named palette entries.
 */
internal val MediaListSpeechRateGreen: Color @Composable get() = AppColors.dynamic(light = Color(0xFF058075), dark = Color(0xFF42C7B8))
internal val MediaListSpeechRateText: Color @Composable get() = AppColors.dynamic(light = Color(0xFF056E63), dark = Color(0xFF8EE8DC))
internal val MediaListSpeechRateWash: Color @Composable get() = AppColors.dynamic(light = Color(0xFFE6F7F5), dark = Color(0xFF143430))
internal val MediaListSpeechRateBorder: Color @Composable get() = AppColors.dynamic(light = Color(0xFFB8E3DB), dark = Color(0x6642C7B8))
internal val MediaListPanelBorder: Color @Composable get() = AppColors.subtleStroke
internal val MediaListWarningWash: Color @Composable get() = AppColors.warningSurface
internal val MediaListWarningBorder: Color @Composable get() = AppColors.warningStroke
internal val MediaListWarningText: Color @Composable get() = AppColors.warningText

/** 只返回 values 中出现过的非空语速，顺序沿用 all。 */
fun availableMediaListSpeechRates(values: Iterable<String>): List<MediaListSpeechRateOption> {
    // Blank entries are dropped and duplicates collapse in the set, so ["a", "", "a"] becomes
    // {"a"}; an empty input yields an empty result.
    val normalizedValues = values.filter(String::isNotBlank).toSet()
    // Output order and membership come from MediaListSpeechRateOption.All; input values that match
    // no option are silently ignored.
    return MediaListSpeechRateOption.All.filter { option -> option.value in normalizedValues }
}

/** 按次数降序排列，次数相同时保持原始顺序。 */
fun orderedMediaListTags(tags: List<MediaListFilterTag>): List<MediaListFilterTag> {
    // Indexing before sorting makes the tie-break explicit: counts [2, 5, 2] for tags a, b, c give
    // b, a, c, with a staying ahead of c because its index is lower.
    return tags
        .withIndex()
        .sortedWith(
            compareByDescending<IndexedValue<MediaListFilterTag>> { indexedTag -> indexedTag.value.count }
                .thenBy { indexedTag -> indexedTag.index },
        )
        .map { indexedTag -> indexedTag.value }
}

/** 优先按 slug 匹配；slug 为空时按 id 匹配。 */
fun MediaListFilterTag.isActive(activeTagSlug: String, activeTagId: String): Boolean {
    // When a slug is given, the id is ignored entirely, even if it would match.
    return if (activeTagSlug.isNotBlank()) {
        slug == activeTagSlug
    } else {
        // With both slug and id blank no tag is active, which is exactly when the "all" chips
        // below show as selected.
        activeTagId.isNotBlank() && id == activeTagId
    }
}

/**
 * Column of up to two filter rows; the tag bar opens the full list via onShowAllTags, which the
 * caller is expected to map to showing MediaListTagSelectionSheet.
 */
@Composable
fun MediaListFilters(
    tags: List<MediaListFilterTag>,
    activeTagSlug: String,
    activeTagId: String,
    speechRates: List<MediaListSpeechRateOption>,
    activeSpeechRate: String,
    onTagSelected: (MediaListFilterTag?) -> Unit,
    onShowAllTags: () -> Unit,
    onSpeechRateSelected: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 无标签时隐藏标签栏。
        if (tags.isNotEmpty()) {
            MediaListTagFilterPreviewBar(
                tags = tags,
                activeTagSlug = activeTagSlug,
                activeTagId = activeTagId,
                onTagSelected = onTagSelected,
                onShowAllTags = onShowAllTags,
            )
        }
        // 仅有一种语速时不展示语速筛选。
        if (speechRates.size > 1) {
            // A list of size zero or one both hide the row, since there would be nothing to choose
            // between.
            MediaListSpeechRateFilter(
                speechRates = speechRates,
                activeSpeechRate = activeSpeechRate,
                onSpeechRateSelected = onSpeechRateSelected,
            )
        }
    }
}

@Composable
fun MediaListTagFilterPreviewBar(
    tags: List<MediaListFilterTag>,
    activeTagSlug: String,
    activeTagId: String,
    onTagSelected: (MediaListFilterTag?) -> Unit,
    onShowAllTags: () -> Unit,
) {
    // 选中的标签排到最前，保证它出现在预览里。
    val activeTag = tags.firstOrNull { tag -> tag.isActive(activeTagSlug, activeTagId) }
    // With no active tag, the input order is kept, so callers wanting count ordering should pass
    // the output of orderedMediaListTags.
    val previewTags = if (activeTag == null) {
        tags
    } else {
        // Removal is by id, so every other tag sharing the active tag's id is dropped too; only
        // the first matching tag is promoted if several match.
        listOf(activeTag) + tags.filterNot { tag -> tag.id == activeTag.id }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the scrolling chip row take all width left after the fixed show-all
        // button, so the button never scrolls out of view.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Count 0 suppresses the number on the "all" chip; tapping it sends null, meaning
            // clear the tag filter.
            MediaListTagFilterChip(
                label = AppStrings.get(R.string.shell_778fc8f99453),
                count = 0,
                active = activeTagSlug.isBlank() && activeTagId.isBlank(),
                onClick = { onTagSelected(null) },
            )
            previewTags.take(MediaListTagFilterPreviewLimit).forEach { tag ->
                MediaListTagFilterChip(
                    label = tag.label,
                    count = tag.count,
                    showsCount = tag.showsCount,
                    active = tag.isActive(activeTagSlug, activeTagId),
                    onClick = { onTagSelected(tag) },
                )
            }
        }
        // The show-all button is always rendered, even when every tag already fits in the preview.
        Surface(
            modifier = Modifier
                .size(34.dp)
                .clickable(onClick = onShowAllTags),
            shape = CircleShape,
            color = MediaListPrimaryWash,
            border = BorderStroke(1.dp, MediaListPanelBorder),
        ) {
            Icon(
                imageVector = Icons.Filled.GridView,
                contentDescription = AppStrings.get(R.string.shell_ffd92f5524e7),
                modifier = Modifier
                    .padding(8.dp)
                    .size(18.dp),
                tint = MediaListPrimaryBlue,
            )
        }
    }
}

/**
 * showsCount sits before active with a default, so callers must pass active and onClick by name
 * when skipping it.
 */
@Composable
fun MediaListTagFilterChip(
    label: String,
    count: Int,
    showsCount: Boolean = true,
    active: Boolean,
    onClick: () -> Unit,
) {
    // A 999.dp corner radius exceeds half of any realistic chip height, so the shape is always a
    // full pill.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = if (active) MediaListFilterActiveBlue else MediaListPrimaryWash,
        border = BorderStroke(1.dp, if (active) MediaListFilterActiveBlue else MediaListPanelBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                color = if (active) Color.White else MediaListPrimaryBlue,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
            // The count text appears only when the tag allows it and the count is positive; zero
            // or negative counts are hidden.
            if (showsCount && count > 0) {
                Text(
                    text = "$count",
                    color = if (active) Color.White.copy(alpha = 0.82f) else MediaListMutedText,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun MediaListSpeechRateFilter(
    speechRates: List<MediaListSpeechRateOption>,
    activeSpeechRate: String,
    onSpeechRateSelected: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The "all" chip reports an empty string, and an empty or blank activeSpeechRate marks it
        // selected.
        MediaListSpeechRateFilterChip(
            label = AppStrings.get(R.string.shell_a36bad6f2a24),
            active = activeSpeechRate.isBlank(),
            onClick = { onSpeechRateSelected("") },
        )
        // Matching is exact string equality against option.value, so a value absent from
        // speechRates highlights no chip at all.
        speechRates.forEach { speechRate ->
            MediaListSpeechRateFilterChip(
                label = speechRate.label,
                active = activeSpeechRate == speechRate.value,
                onClick = { onSpeechRateSelected(speechRate.value) },
            )
        }
    }
}

@Composable
private fun MediaListSpeechRateFilterChip(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // Uses the speech-rate colour set instead of the tag colours, keeping the two filter rows
    // visually distinct.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = if (active) MediaListSpeechRateGreen else MediaListSpeechRateWash,
        border = BorderStroke(1.dp, if (active) MediaListSpeechRateGreen else MediaListSpeechRateBorder),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
            color = if (active) Color.White else MediaListSpeechRateText,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
    }
}

/**
 * Shows every tag, unlimited and in input order, in a wrapping layout; selecting a chip only calls
 * onTagSelected, so closing the sheet is left to the caller through onDismiss or its own state.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MediaListTagSelectionSheet(
    tags: List<MediaListFilterTag>,
    activeTagSlug: String,
    activeTagId: String,
    onTagSelected: (MediaListFilterTag?) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = false keeps the half-expanded state available before the sheet opens
    // fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = MediaListPageBackground,
    ) {
        // The column is built on the modifier supplied by YypAdaptiveSheetContent, which is given
        // a 640.dp maxWidth.
        YypAdaptiveSheetContent(maxWidth = 640.dp) { adaptiveModifier ->
            Column(
                modifier = adaptiveModifier
                    .padding(horizontal = 18.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title reuses the string that serves as the preview bar's show-all icon
                    // description.
                    Text(
                        text = AppStrings.get(R.string.shell_ffd92f5524e7),
                        modifier = Modifier.weight(1f),
                        color = MediaListBrandText,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    TextButton(onClick = onDismiss) {
                        Text(AppStrings.get(R.string.common_close))
                    }
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Same "all" chip rule as in the preview bar: count 0 hides the number and
                    // null clears the filter.
                    MediaListTagFilterChip(
                        label = AppStrings.get(R.string.shell_778fc8f99453),
                        count = 0,
                        active = activeTagSlug.isBlank() && activeTagId.isBlank(),
                        onClick = { onTagSelected(null) },
                    )
                    tags.forEach { tag ->
                        MediaListTagFilterChip(
                            label = tag.label,
                            count = tag.count,
                            showsCount = tag.showsCount,
                            active = tag.isActive(activeTagSlug, activeTagId),
                            onClick = { onTagSelected(tag) },
                        )
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MediaListMetaLabels(
    items: List<MediaListMetaChipItem>,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Items with blank labels are skipped, so an all-blank list renders an empty FlowRow.
        items.filter { item -> item.label.isNotBlank() }.forEach { item -> MediaListMetaChip(item) }
    }
}

@Composable
private fun MediaListMetaChip(item: MediaListMetaChipItem) {
    // Only the SpeechRate kind gets the speech-rate colours and a visible 1.dp border; every other
    // kind gets a 0.dp transparent border.
    val isSpeechRate = item.kind == MediaListMetaChipKind.SpeechRate
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = if (isSpeechRate) MediaListSpeechRateWash else MediaListPrimaryWash,
        border = BorderStroke(
            width = if (isSpeechRate) 1.dp else 0.dp,
            color = if (isSpeechRate) MediaListSpeechRateBorder else Color.Transparent,
        ),
    ) {
        Text(
            text = item.label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = if (isSpeechRate) MediaListSpeechRateText else MediaListPrimaryBlue,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (isSpeechRate) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

@Composable
fun MediaListAccessBadge(
    text: String,
    type: MediaListAccessBadgeType,
) {
    // Only the top-end and bottom-start corners are rounded, matching a badge tucked into a card's
    // top-right corner.
    val shape = RoundedCornerShape(topEnd = 14.dp, bottomStart = 14.dp)
    // Only Locked uses the shared warning wash; every other type falls back to the local
    // light/dark pair below, while the outline and text colours stay the same for all types.
    val containerColor = if (type == MediaListAccessBadgeType.Locked) {
        MediaListWarningWash
    } else {
        AppColors.dynamic(light = Color(0xFFFFF4D6), dark = Color(0xFF3A2D12))
    }
    val outlineColor = MediaListWarningBorder
    // Modifier order matters: padding insets the badge by 1.dp before clip, and clip precedes
    // background and drawing, so both the fill and the stroke are cut to the rounded shape.
    Box(
        modifier = Modifier
            .padding(top = 1.dp, end = 1.dp)
            .clip(shape)
            .background(containerColor)
            .drawWithContent {
                // Content is drawn first so the outline path is painted on top of the background
                // and text.
                drawContent()
                // 只描左边和底边，左下角用圆弧衔接。
                val strokeWidth = 1.dp.toPx()
                // Radius matches the 14.dp bottom-start corner of the clip shape so the curve
                // follows the rounded edge.
                val radius = 14.dp.toPx()
                val path = Path().apply {
                    // Offsetting by half the stroke keeps the whole line inside the clip; centred
                    // on x = 0, half its width would be clipped away.
                    moveTo(strokeWidth / 2, 0f)
                    lineTo(strokeWidth / 2, size.height - radius)
                    // The control point sits at the bottom-left corner, so the quadratic curve
                    // approximates the rounded corner; at density 2 (strokeWidth 2px, radius 28px)
                    // on a 40px-tall badge the path runs from (1, 0) down to (1, 12), curves to
                    // (28, 39), then continues along y = 39.
                    quadraticTo(
                        strokeWidth / 2,
                        size.height - strokeWidth / 2,
                        radius,
                        size.height - strokeWidth / 2,
                    )
                    // The bottom edge runs to the full width; the top and right edges get no
                    // stroke.
                    lineTo(size.width, size.height - strokeWidth / 2)
                }
                drawPath(path = path, color = outlineColor, style = Stroke(width = strokeWidth))
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
            color = MediaListWarningText,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
