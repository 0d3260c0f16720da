/*
 * Provides the building blocks of a settings screen: a modal bottom sheet with a fixed header
 * above a scrolling body, titled card sections, a segmented picker, stepper and switch rows, and a
 * warning-tinted badge. Colors come from composable getters that read AppColors while composing.
 * Most sizes pass through LocalYypUiMetrics, with scaled for dp and scaledText for sp, though some
 * heights and widths are fixed dp. Stepper and switch rows share YypSettingsRowTitle, whose layout
 * depends on isNarrowViewport. When a row is locked, every tap goes to onLockedClick instead of
 * the row's change callbacks.
 */
package top.solriza.yyp.features.common.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.comparisons.maxOf
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Each color is a composable getter, not a stored value, so every use reads AppColors during
 * composition instead of keeping a value from when the file was loaded.
 */
private val settingsBackground: Color
    @Composable get() = AppColors.groupedBackground

private val settingsSurface: Color
    @Composable get() = AppColors.surface

private val primaryText: Color
    @Composable get() = AppColors.primaryText

private val secondaryText: Color
    @Composable get() = AppColors.secondaryText

private val separator: Color
    @Composable get() = AppColors.separator

private val stepperBackground: Color
    @Composable get() = AppColors.brandWash

private val stepperSeparator: Color
    @Composable get() = AppColors.subtleStroke

/**
 * stepperActionBlue and accentBlue both read AppColors.brand, so changing one name's source leaves
 * the other unchanged.
 */
private val stepperActionBlue: Color
    @Composable get() = AppColors.brand

private val accentBlue: Color
    @Composable get() = AppColors.brand

private val switchOffBorder: Color
    @Composable get() = AppColors.subtleStroke

private val vipOrange: Color
    @Composable get() = AppColors.warningText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun YypSettingsSheet(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    maxHeight: Dp? = null,
    maxWidth: Dp = 640.dp,
    skipPartiallyExpanded: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    val uiMetrics = LocalYypUiMetrics.current
    // With skipPartiallyExpanded false the sheet may rest half open before a drag expands it
    // fully; callers pass true to open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = skipPartiallyExpanded)
    // onDismiss goes to onDismissRequest and also to the header's Done button, so closing by
    // swipe, by an outside tap or by the button all run the same callback.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = settingsBackground,
        dragHandle = { YypSettingsDragHandle() }
    ) {
        // adaptiveModifier comes first and the caller's modifier is chained after it. A null
        // maxHeight adds no height cap, and the navigation-bar inset is applied before the
        // horizontal page padding.
        YypAdaptiveSheetContent(maxWidth = maxWidth) { adaptiveModifier ->
            Column(
                modifier = adaptiveModifier
                    .then(modifier)
                    .then(if (maxHeight != null) Modifier.heightIn(max = maxHeight) else Modifier)
                    .navigationBarsPadding()
                    .padding(horizontal = uiMetrics.pageHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(uiMetrics.scaled(14.dp))
            ) {
                // The header sits outside the scrolling column, so the title and Done button stay
                // in place while the content scrolls.
                YypSettingsHeader(title = title, onDone = onDismiss)
                // Only this inner column scrolls. When maxHeight caps the outer column, content
                // taller than the cap scrolls inside that limit.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(uiMetrics.scaled(14.dp)),
                    content = content
                )
                // Adds a scaled gap at the bottom, below the scroll area and above the
                // navigation-bar inset.
                Spacer(Modifier.height(uiMetrics.scaled(18.dp)))
            }
        }
    }
}

/**
 * A blank title or footer, including the "" defaults and whitespace-only strings, is left out
 * entirely, so a section can be just the card.
 */
@Composable
internal fun YypSettingsSection(
    title: String = "",
    footer: String = "",
    content: @Composable ColumnScope.() -> Unit
) {
    val uiMetrics = LocalYypUiMetrics.current
    Column(verticalArrangement = Arrangement.spacedBy(uiMetrics.scaled(8.dp))) {
        if (title.isNotBlank()) {
            Text(
                title,
                color = primaryText.copy(alpha = 0.72f),
                fontSize = uiMetrics.scaledText(15.sp),
                lineHeight = uiMetrics.scaledText(20.sp),
                fontWeight = FontWeight.SemiBold
            )
        }
        // Rows are stacked in a plain Column with no spacing inside the rounded card. Any line
        // between rows has to come from YypSettingsDivider.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = settingsSurface,
            content = { Column(content = content) }
        )
        if (footer.isNotBlank()) {
            Text(
                footer,
                modifier = Modifier.padding(horizontal = uiMetrics.scaled(16.dp)),
                color = secondaryText,
                fontSize = uiMetrics.scaledText(13.sp),
                lineHeight = uiMetrics.scaledText(18.sp)
            )
        }
    }
}

@Composable
internal fun YypSettingsDivider() {
    HorizontalDivider(color = separator)
}

@Composable
internal fun <T> YypSettingsSegmentedControl(
    items: List<T>,
    selectedItem: T,
    itemLabel: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier
) {
    val uiMetrics = LocalYypUiMetrics.current
    // padding is applied before height, so the track itself is exactly 44 dp and the scaled
    // padding lies outside it. With a scale of 1 the control takes 60 dp of height, and the clip
    // and background cover only the inner 44 dp track.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(uiMetrics.scaled(8.dp))
            .height(44.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(settingsBackground)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A segment is selected when it equals selectedItem by ==. If selectedItem is not in
        // items, no segment is highlighted. If items has equal duplicates, all of them are
        // highlighted.
        items.forEach { item ->
            val isSelected = item == selectedItem
            // Every segment gets weight 1f, so the width is split evenly whatever the label
            // length. Padding comes before selectable, so the 3 dp gap around each segment does
            // not respond to taps. Unselected segments are transparent, letting the track show
            // through.
            Surface(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .padding(uiMetrics.scaled(3.dp))
                    .selectable(
                        selected = isSelected,
                        role = Role.RadioButton,
                        onClick = { onSelect(item) }
                    ),
                shape = RoundedCornerShape(9.dp),
                color = if (isSelected) settingsSurface else Color.Transparent,
                shadowElevation = if (isSelected) 1.dp else 0.dp,
                border = if (isSelected) BorderStroke(1.dp, separator) else null,
                content = {
                    Box(contentAlignment = Alignment.Center) {
                        // The label is held to a single line.
                        Text(
                            text = itemLabel(item),
                            color = primaryText,
                            fontSize = uiMetrics.scaledText(16.sp),
                            lineHeight = uiMetrics.scaledText(21.sp),
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            maxLines = 1
                        )
                    }
                }
            )
        }
    }
}

@Composable
internal fun YypSettingsStepperRow(
    title: String,
    valueText: String,
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    modifier: Modifier = Modifier,
    badge: String = "",
    description: String = "",
    descriptionText: AnnotatedString? = null,
    locked: Boolean = false,
    onLockedClick: () -> Unit = {}
) {
    val uiMetrics = LocalYypUiMetrics.current
    // On a narrow viewport the badge moves to a second line under the title (see
    // YypSettingsRowTitle). A badge alone therefore counts as a description line and gives the
    // taller row.
    val showDescription = description.isNotBlank() || descriptionText != null || (uiMetrics.isNarrowViewport && badge.isNotBlank())
    // For large text the title is stacked above the value and stepper. A minimum height replaces a
    // fixed one so the text can grow the row.
    if (uiMetrics.usesLargeTextLayout) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = 92.dp)
                .padding(horizontal = uiMetrics.scaled(16.dp), vertical = uiMetrics.scaled(10.dp)),
            verticalArrangement = Arrangement.Center
        ) {
            YypSettingsRowTitle(
                title = title,
                badge = badge,
                description = description,
                descriptionText = descriptionText,
                muted = false,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(uiMetrics.scaled(6.dp)))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Here the value takes the leftover width, which pushes the stepper to the end of
                // the row.
                Text(
                    text = valueText,
                    modifier = Modifier.weight(1f),
                    color = secondaryText,
                    fontSize = uiMetrics.scaledText(17.sp),
                    lineHeight = uiMetrics.scaledText(22.sp),
                    maxLines = 1
                )
                Spacer(Modifier.width(uiMetrics.scaled(12.dp)))
                YypStepperControl(
                    canDecrease = canDecrease,
                    canIncrease = canIncrease,
                    onDecrease = onDecrease,
                    onIncrease = onIncrease,
                    onLockedClick = onLockedClick,
                    locked = locked
                )
            }
        }
    } else {
        // Height is the larger of 52 dp and the scaled target of 72 dp with a description or 58 dp
        // without. For example, if scaling shrinks 58 dp to 49 dp, the row stays at 52 dp.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(maxOf(52.dp, uiMetrics.scaled(if (showDescription) 72.dp else 58.dp)))
                .padding(horizontal = uiMetrics.scaled(16.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes the remaining width. The value text sizes to its content between the
            // title and the stepper.
            YypSettingsRowTitle(
                title = title,
                badge = badge,
                description = description,
                descriptionText = descriptionText,
                muted = false,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = valueText,
                color = secondaryText,
                fontSize = uiMetrics.scaledText(17.sp),
                lineHeight = uiMetrics.scaledText(22.sp)
            )
            Spacer(Modifier.width(uiMetrics.scaled(12.dp)))
            YypStepperControl(
                canDecrease = canDecrease,
                canIncrease = canIncrease,
                onDecrease = onDecrease,
                onIncrease = onIncrease,
                onLockedClick = onLockedClick,
                locked = locked
            )
        }
    }
}

@Composable
internal fun YypSettingsSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    badge: String = "",
    description: String = "",
    descriptionText: AnnotatedString? = null,
    locked: Boolean = false,
    onLockedClick: () -> Unit = {}
) {
    val uiMetrics = LocalYypUiMetrics.current
    val showDescription = descriptionText != null || description.isNotBlank() || (uiMetrics.isNarrowViewport && badge.isNotBlank())
    // Uses the same height rule as the compact stepper row: the larger of 52 dp and a scaled 72 dp
    // or 58 dp, depending on showDescription.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(maxOf(52.dp, uiMetrics.scaled(if (showDescription) 72.dp else 58.dp)))
            .clickable {
                // The whole row is tappable. It passes the inverse of checked, so a tap anywhere
                // on the row toggles the setting.
                if (locked) onLockedClick() else onCheckedChange(!checked)
            }
            .padding(horizontal = uiMetrics.scaled(16.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        YypSettingsRowTitle(
            title = title,
            badge = badge,
            description = description,
            descriptionText = descriptionText,
            muted = false,
            modifier = Modifier.weight(1f)
        )
        // enabled stays true even when locked, so taps on the switch still arrive and can be sent
        // to onLockedClick, matching the row's own click rule.
        Switch(
            checked = checked,
            onCheckedChange = { next ->
                if (locked) onLockedClick() else onCheckedChange(next)
            },
            enabled = true,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = accentBlue,
                uncheckedThumbColor = settingsSurface,
                uncheckedTrackColor = stepperBackground,
                uncheckedBorderColor = switchOffBorder
            )
        )
    }
}

@Composable
internal fun YypVipBadge(text: String = AppStrings.get(R.string.shell_1ecd7f267b8a)) {
    val uiMetrics = LocalYypUiMetrics.current
    // The fill (12% alpha), border (32% alpha) and text all come from the same warning color.
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = vipOrange.copy(alpha = 0.12f),
        contentColor = vipOrange,
        border = BorderStroke(1.dp, vipOrange.copy(alpha = 0.32f))
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = uiMetrics.scaled(6.dp), vertical = uiMetrics.scaled(2.dp)),
            fontSize = uiMetrics.scaledText(11.sp),
            lineHeight = uiMetrics.scaledText(14.sp),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

@Composable
internal fun YypSettingsDragHandle() {
    // Sizes are fixed dp and not scaled. The color is chosen by AppColors.dynamic from two fixed
    // colors.
    Box(
        modifier = Modifier
            .padding(top = 10.dp, bottom = 8.dp)
            .width(40.dp)
            .height(5.dp)
            .clip(RoundedCornerShape(50))
            .background(
                AppColors.dynamic(
                    Color(0xFF5C5363).copy(alpha = 0.9f),
                    Color(0x8CFFFFFF)
                )
            )
    )
}

@Composable
private fun YypSettingsHeader(
    title: String,
    onDone: () -> Unit
) {
    val uiMetrics = LocalYypUiMetrics.current
    // The title is centred on the full 48 dp box, not in the space left beside the button, so it
    // stays centred whatever width the button takes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            color = primaryText,
            fontSize = uiMetrics.scaledText(20.sp),
            lineHeight = uiMetrics.scaledText(26.sp),
            fontWeight = FontWeight.SemiBold
        )
        // The tight horizontal padding keeps the button's text close to the trailing edge.
        TextButton(
            onClick = onDone,
            modifier = Modifier.align(Alignment.CenterEnd),
            contentPadding = PaddingValues(horizontal = 4.dp)
        ) {
            Text(
                AppStrings.get(R.string.shell_33246f6a5e5b),
                color = accentBlue,
                fontSize = uiMetrics.scaledText(17.sp),
                lineHeight = uiMetrics.scaledText(22.sp)
            )
        }
    }
}

@Composable
private fun YypSettingsRowTitle(
    title: String,
    badge: String,
    description: String,
    descriptionText: AnnotatedString?,
    muted: Boolean,
    modifier: Modifier = Modifier
) {
    val uiMetrics = LocalYypUiMetrics.current
    // muted lowers the title alpha to 0.46, but every caller here passes false.
    Column(modifier = modifier) {
        // On a narrow viewport the title takes a full line of its own, and the badge and
        // description share a second line below it.
        if (uiMetrics.isNarrowViewport) {
            Text(
                title,
                modifier = Modifier.fillMaxWidth(),
                color = if (muted) primaryText.copy(alpha = 0.46f) else primaryText,
                fontSize = uiMetrics.scaledText(17.sp),
                lineHeight = uiMetrics.scaledText(22.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The second line and its 2 dp spacer are added only when there is a badge or a
            // description.
            if (badge.isNotBlank() || descriptionText != null || description.isNotBlank()) {
                Spacer(Modifier.height(uiMetrics.scaled(2.dp)))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (badge.isNotBlank()) YypVipBadge(text = badge)
                    // A non-null descriptionText wins over the plain description string. The 6 dp
                    // gap is added only when a badge comes before it.
                    if (descriptionText != null || description.isNotBlank()) {
                        if (badge.isNotBlank()) Spacer(Modifier.width(uiMetrics.scaled(6.dp)))
                        YypSettingsDescription(
                            text = descriptionText ?: AnnotatedString(description),
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        } else {
            // On wider viewports the badge sits right after the title. weight(1f, fill = false)
            // lets the title shrink and ellipsize only when title plus badge would not fit,
            // without stretching a short title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    modifier = if (badge.isNotBlank()) Modifier.weight(1f, fill = false) else Modifier,
                    color = if (muted) primaryText.copy(alpha = 0.46f) else primaryText,
                    fontSize = uiMetrics.scaledText(17.sp),
                    lineHeight = uiMetrics.scaledText(22.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (badge.isNotBlank()) {
                    Spacer(Modifier.width(uiMetrics.scaled(8.dp)))
                    YypVipBadge(text = badge)
                }
            }
            // Here the description goes on its own line under the title row, again with
            // descriptionText taking precedence.
            if (descriptionText != null || description.isNotBlank()) {
                YypSettingsDescription(text = descriptionText ?: AnnotatedString(description))
            }
        }
    }
}

@Composable
private fun YypSettingsDescription(
    text: AnnotatedString,
    modifier: Modifier = Modifier
) {
    val uiMetrics = LocalYypUiMetrics.current
    // Descriptions are limited to one line with an ellipsis, so they never make a row taller than
    // its computed height.
    Text(
        text,
        modifier = modifier,
        color = secondaryText,
        fontSize = uiMetrics.scaledText(13.sp),
        lineHeight = uiMetrics.scaledText(18.sp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
private fun YypStepperControl(
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
    onLockedClick: () -> Unit,
    locked: Boolean
) {
    // Two 44 dp buttons and a 1 dp separator give a fixed control of 89 dp by 36 dp. The one
    // locked flag is passed to both buttons.
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(stepperBackground),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each glyph lambda gets its color from YypStepperButton, so the dimming for a disabled
        // button is decided in one place.
        YypStepperButton(canDecrease, locked, { Text("-", color = it) }, onDecrease, onLockedClick)
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(22.dp)
                .background(stepperSeparator)
        )
        YypStepperButton(canIncrease, locked, { Text("+", color = it) }, onIncrease, onLockedClick)
    }
}

@Composable
private fun YypStepperButton(
    enabled: Boolean,
    locked: Boolean,
    icon: @Composable (Color) -> Unit,
    onClick: () -> Unit,
    onLockedClick: () -> Unit
) {
    // Click states by case: locked makes the button clickable and sends the tap to onLockedClick
    // even when enabled is true. Not locked but enabled calls onClick. Neither locked nor enabled
    // means the button ignores taps.
    Box(
        modifier = Modifier
            .width(44.dp)
            .height(36.dp)
            // A locked button stays clickable so it can report the lock.
            .clickable(enabled = enabled || locked) {
                if (locked) onLockedClick() else onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // The glyph tint follows enabled only. A locked button that cannot step is still dimmed to
        // 45% alpha while it reports the lock.
        icon(if (enabled) stepperActionBlue else stepperActionBlue.copy(alpha = 0.45f))
    }
}
