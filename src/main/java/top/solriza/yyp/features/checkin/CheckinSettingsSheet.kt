/*
 * Shows a modal bottom sheet where the user edits check-in detail settings: a text display mode
 * picked from a segmented control, and three counters changed with minus/plus steppers. The sheet
 * keeps a local draft copied from the incoming settings. Every tap builds a changed copy and sends
 * it through applyDraft, which stores it and reports it to the caller at once. Because of this,
 * the header's done button only dismisses and has nothing to save. The private composables below
 * build the sheet's pieces: the drag handle, header, titled section cards, segmented control and
 * stepper rows.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent
import top.solriza.yyp.core.ui.yypScaledText

/**
 * Upper bound on the sheet's content column height. The header stays fixed, and the sections
 * scroll inside whatever height is left below this cap.
 */
private val CheckinSettingsPreferredDetentHeight = 340.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckinSettingsSheet(
    settings: CheckinDetailSettings,
    onSettingsChange: (CheckinDetailSettings) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on settings, so a new settings value from the caller replaces the draft. Between such
    // changes, the draft lets the controls show each edit right away, without waiting for the
    // parent to pass the new value back.
    val draft = remember(settings) { mutableStateOf(settings.normalized) }

    // Single path for every edit. It takes the proposed copy's normalized form, stores that as the
    // draft and hands the same value to onSettingsChange, so the displayed value and the reported
    // value never differ.
    fun applyDraft(next: CheckinDetailSettings) {
        val normalized = next.normalized
        draft.value = normalized
        onSettingsChange(normalized)
    }

    // With skipPartiallyExpanded set to false, the sheet may rest in a partially expanded state as
    // well as fully expanded. Dismissing by swipe or scrim calls onDismiss, the same callback the
    // header's done button uses.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false),
        containerColor = checkinPageBackground,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        dragHandle = { CheckinSettingsDragHandle() },
    ) {
        // The adaptive wrapper supplies a width modifier that caps the sheet content at 640dp. The
        // column applies it first, then the height cap and padding.
        YypAdaptiveSheetContent(maxWidth = 640.dp) { sheetWidthModifier ->
            Column(
                modifier = sheetWidthModifier
                    .heightIn(max = CheckinSettingsPreferredDetentHeight)
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Kept outside the scrolling column below, so the title and done button stay
                // visible while the sections scroll.
                CheckinSettingsHeader(onDone = onDismiss)

                // weight(1f) makes this column take only the height left after the header, within
                // the 340dp cap. verticalScroll then lets longer content scroll inside that space
                // instead of growing the sheet.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = true)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // This section has no footer, so CheckinSettingsSection uses its default empty
                    // footer and draws no footer text.
                    CheckinSettingsSection(title = AppStrings.get(R.string.media_78ef0903c97b)) {
                        CheckinTextDisplaySegmentedControl(
                            selected = draft.value.textDisplayMode,
                            onSelected = { mode -> applyDraft(draft.value.copy(textDisplayMode = mode)) }
                        )
                    }

                    CheckinSettingsSection(
                        title = AppStrings.get(R.string.media_436ba9f09332),
                        footer = AppStrings.get(R.string.media_a99779c40ea7)
                    ) {
                        // Each tap changes the count by exactly 1. The minus and plus buttons are
                        // disabled at RepeatCountRange.first and RepeatCountRange.last, so taps
                        // alone cannot push the count past either end.
                        CheckinSettingsStepperRow(
                            title = AppStrings.get(R.string.media_d3069d8b24c4),
                            valueText = "${draft.value.sentenceRepeatCount}",
                            canDecrease = draft.value.sentenceRepeatCount > CheckinDetailSettings.RepeatCountRange.first,
                            canIncrease = draft.value.sentenceRepeatCount < CheckinDetailSettings.RepeatCountRange.last,
                            onDecrease = { applyDraft(draft.value.copy(sentenceRepeatCount = draft.value.sentenceRepeatCount - 1)) },
                            onIncrease = { applyDraft(draft.value.copy(sentenceRepeatCount = draft.value.sentenceRepeatCount + 1)) }
                        )
                    }

                    CheckinSettingsSection(
                        title = AppStrings.get(R.string.media_9517ce7a578f),
                        footer = AppStrings.get(R.string.media_ddb91240d0c9)
                    ) {
                        CheckinSettingsStepperRow(
                            title = AppStrings.get(R.string.media_0824f6cd43a3),
                            valueText = "${draft.value.singleWordRepeatCount}",
                            canDecrease = draft.value.singleWordRepeatCount > CheckinDetailSettings.RepeatCountRange.first,
                            canIncrease = draft.value.singleWordRepeatCount < CheckinDetailSettings.RepeatCountRange.last,
                            onDecrease = { applyDraft(draft.value.copy(singleWordRepeatCount = draft.value.singleWordRepeatCount - 1)) },
                            onIncrease = { applyDraft(draft.value.copy(singleWordRepeatCount = draft.value.singleWordRepeatCount + 1)) }
                        )
                        // Divider between the two stepper rows that share this section's card.
                        HorizontalDivider(color = checkinSeparator)
                        // Unlike the counters above, this row shows the draft's formatted interval
                        // label rather than the raw number. Each tap moves the interval by 100
                        // milliseconds, for example from 800 to 900 on plus.
                        CheckinSettingsStepperRow(
                            title = AppStrings.get(R.string.media_36ada2de5c73),
                            valueText = draft.value.wordPlaybackIntervalLabel,
                            canDecrease = draft.value.wordPlaybackIntervalMillis > CheckinDetailSettings.WordPlaybackIntervalRange.first,
                            canIncrease = draft.value.wordPlaybackIntervalMillis < CheckinDetailSettings.WordPlaybackIntervalRange.last,
                            onDecrease = { applyDraft(draft.value.copy(wordPlaybackIntervalMillis = draft.value.wordPlaybackIntervalMillis - 100)) },
                            onIncrease = { applyDraft(draft.value.copy(wordPlaybackIntervalMillis = draft.value.wordPlaybackIntervalMillis + 100)) }
                        )
                    }

                    // Extra space at the end of the scrolling content, so the last card does not
                    // sit directly against the bottom edge of the sheet.
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }
        }
    }
}

/**
 * Pill-shaped drag handle, 40 by 5dp, shown above the sheet content in place of the default
 * handle. RoundedCornerShape(50) means 50 percent corners, which makes the short ends fully round.
 */
@Composable
internal fun CheckinSettingsDragHandle() {
    Box(
        modifier = Modifier
            .padding(top = 10.dp, bottom = 8.dp)
            .width(40.dp)
            .height(5.dp)
            .clip(RoundedCornerShape(50))
            .background(checkinTertiaryText.copy(alpha = 0.9f))
    )
}

/**
 * A 48dp bar with the title centred across its full width and a text button pinned to the end.
 * Both children are aligned inside one Box, so a long title can run under the button.
 */
@Composable
private fun CheckinSettingsHeader(onDone: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
    ) {
        val title = AppStrings.get(R.string.media_b8c98087edb5)
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = checkinPrimaryText,
            fontSize = 20.sp.yypScaledText(),
            fontWeight = FontWeight.SemiBold,
            lineHeight = 26.sp.yypScaledText(),
        )
        TextButton(
            onClick = onDone,
            modifier = Modifier.align(Alignment.CenterEnd),
            contentPadding = PaddingValues(horizontal = 4.dp),
        ) {
            Text(text = AppStrings.get(R.string.media_5bfc465d88fe))
        }
    }
}

/**
 * A titled group: a dimmed heading above a rounded surface card that holds the rows, with an
 * optional footer note below. Content runs in ColumnScope, so its rows stack vertically inside the
 * card.
 */
@Composable
private fun CheckinSettingsSection(
    title: String,
    footer: String = "",
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            color = checkinPrimaryText.copy(alpha = 0.72f),
            fontSize = 15.sp.yypScaledText(),
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp.yypScaledText(),
        )
        Surface(
            color = checkinSurface,
            shape = RoundedCornerShape(14.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                content()
            }
        }
        // isNotBlank skips the footer both when it is omitted (the default empty string) and when
        // it contains only whitespace.
        if (footer.isNotBlank()) {
            Text(
                text = footer,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = checkinTertiaryText,
                fontSize = 13.sp.yypScaledText(),
                lineHeight = 18.sp.yypScaledText(),
            )
        }
    }
}

/**
 * One segment for each CheckinTextDisplayMode entry, in declaration order. Every segment gets an
 * equal share of the width through weight(1f), and tapping one reports that mode.
 */
@Composable
private fun CheckinTextDisplaySegmentedControl(
    selected: CheckinTextDisplayMode,
    onSelected: (CheckinTextDisplayMode) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .height(44.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(checkinControlSurface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CheckinTextDisplayMode.entries.forEachIndexed { index, item ->
            val title = item.title
            CheckinSegmentItem(
                title = title,
                selected = selected == item,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(item) }
            )
            // Draws a thin divider after every segment except the last. For example, three entries
            // would produce two dividers.
            if (index < CheckinTextDisplayMode.entries.lastIndex) {
                Box(
                    modifier = Modifier
                        .height(20.dp)
                        .width(1.dp)
                        .background(checkinSeparator)
                )
            }
        }
    }
}

/**
 * The caller's modifier, which carries the weight, is applied before this item's own padding, size
 * and styling.
 */
@Composable
private fun CheckinSegmentItem(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Only the selected segment gets a filled surface and a 1dp outline. Unselected segments use a
    // transparent background and a zero-width border, so they blend into the track.
    Box(
        modifier = modifier
            .padding(3.dp)
            .height(38.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) checkinSurface else Color.Transparent)
            .border(
                width = if (selected) 1.dp else 0.dp,
                color = if (selected) checkinSubtleStroke else Color.Transparent,
                shape = RoundedCornerShape(9.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = checkinPrimaryText,
            fontSize = 16.sp.yypScaledText(),
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp.yypScaledText(),
            maxLines = 1,
        )
    }
}

/**
 * A fixed 58dp row: the title takes the remaining width, followed by the current value in muted
 * text and then the minus/plus control.
 */
@Composable
private fun CheckinSettingsStepperRow(
    title: String,
    valueText: String,
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = checkinPrimaryText,
            fontSize = 17.sp.yypScaledText(),
            lineHeight = 22.sp.yypScaledText(),
        )
        Text(
            text = valueText,
            color = checkinTertiaryText,
            fontSize = 17.sp.yypScaledText(),
            lineHeight = 22.sp.yypScaledText(),
        )
        Spacer(modifier = Modifier.width(12.dp))
        CheckinStepperControl(
            canDecrease = canDecrease,
            canIncrease = canIncrease,
            onDecrease = onDecrease,
            onIncrease = onIncrease
        )
    }
}

/**
 * Two stepper buttons inside a rounded track with a 1dp divider between them. Each button is
 * enabled by its own flag, so one end can be disabled while the other still works.
 */
@Composable
private fun CheckinStepperControl(
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(checkinControlSurface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CheckinStepperButton(enabled = canDecrease, icon = { color ->
            CheckinSettingsRemoveIcon(color)
        }, onClick = onDecrease)
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(22.dp)
                .background(checkinSeparator)
        )
        // The plus button receives its tint the same way as the minus button. The icon lambda is
        // given the color that CheckinStepperButton picks for its enabled state.
        CheckinStepperButton(enabled = canIncrease, icon = { color ->
            ComposableSingletonsCheckinSettingsSheet.`lambda$1507011573`(color)
        }, onClick = onIncrease)
    }
}

/**
 * A 44 by 36dp tap target. When enabled is false, clickable ignores taps and the icon is drawn in
 * the tertiary text color instead of the primary one.
 */
@Composable
private fun CheckinStepperButton(
    enabled: Boolean,
    icon: @Composable (Color) -> Unit,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(44.dp)
            .height(36.dp)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        val color = if (enabled) checkinPrimaryText else checkinTertiaryText
        icon(color)
    }
}
