/*
 * Builds the reading-size settings screen: a live preview of sample characters with romanization,
 * plus two stepped sliders, one for overall reading size and one for the pinyin-to-text ratio.
 * There are two layouts. The compact one scrolls the preview and keeps the sliders in a docked
 * panel at the bottom. The adaptive one puts the preview and a slider card in one scrolling list
 * capped at 820dp. Both take the current levels as parameters and only report changes through the
 * callbacks. The caller owns the state and must pass the new level back before the preview, slider
 * position and tick highlight update.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo

/**
 * Compact layout: the preview scrolls in the upper area while the slider panel stays fixed
 * underneath it. The display style and pinyin scheme are only read here, because this screen
 * changes just the size and ratio levels.
 */
@Composable
internal fun ProfileReadingFontSizeCompactContent(
    sizeLevel: RubyReadingFontSizeLevel,
    ratioLevel: RubyPinyinTextRatioLevel,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onSizeLevelChange: (RubyReadingFontSizeLevel) -> Unit,
    onRatioLevelChange: (RubyPinyinTextRatioLevel) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the list all height left over after the panel is measured. A large
        // preview then scrolls instead of pushing the sliders off screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                ProfileReadingSizePreview(
                    modifier = Modifier
                        .widthIn(max = 760.dp)
                        .fillMaxWidth(),
                    sizeLevel = sizeLevel,
                    ratioLevel = ratioLevel,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme
                )
            }
        }
        // Placed after the list in the same Column, so the panel always sits at the bottom edge of
        // the screen.
        ProfileReadingSizeSliderPanel(
            sizeLevel = sizeLevel,
            ratioLevel = ratioLevel,
            onSizeLevelChange = onSizeLevelChange,
            onRatioLevelChange = onRatioLevelChange
        )
    }
}

/**
 * Adaptive layout for larger windows. The preview and the slider card scroll together, and the
 * horizontal padding follows adaptiveInfo. Every size class gets the same 820dp readable width, so
 * the two items line up.
 */
@Composable
internal fun ProfileReadingFontSizeAdaptiveContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    sizeLevel: RubyReadingFontSizeLevel,
    ratioLevel: RubyPinyinTextRatioLevel,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onSizeLevelChange: (RubyReadingFontSizeLevel) -> Unit,
    onRatioLevelChange: (RubyPinyinTextRatioLevel) -> Unit
) {
    // Shorter windows get a smaller minimum preview height. For example, a window with maxHeight
    // 800dp gets 300dp, and one with 900dp gets 420dp.
    val previewHeight = when {
        adaptiveInfo.maxHeight < 820.dp -> 300.dp
        else -> 420.dp
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = adaptiveInfo.pageHorizontalPadding,
            vertical = 24.dp
        ),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // heightIn sets only a minimum. At large size levels the preview can still grow taller
        // than previewHeight.
        item {
            ProfileReadingSizePreview(
                modifier = Modifier
                    .yypReadableWidth(
                        adaptiveInfo,
                        compactMaxWidth = 820.dp,
                        mediumMaxWidth = 820.dp,
                        expandedMaxWidth = 820.dp,
                        largeMaxWidth = 820.dp
                    )
                    .fillMaxWidth()
                    .heightIn(min = previewHeight),
                sizeLevel = sizeLevel,
                ratioLevel = ratioLevel,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme
            )
        }
        item {
            // Unlike the compact panel, these sliders sit in a card styled like the other profile
            // cards, with wider 48dp side padding.
            Surface(
                modifier = Modifier
                    .yypReadableWidth(
                        adaptiveInfo,
                        compactMaxWidth = 820.dp,
                        mediumMaxWidth = 820.dp,
                        expandedMaxWidth = 820.dp,
                        largeMaxWidth = 820.dp
                    )
                    .fillMaxWidth(),
                shape = profileCardShape,
                color = profileCardContainer
            ) {
                ProfileReadingSizeSliderControls(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 48.dp, vertical = 18.dp),
                    sizeLevel = sizeLevel,
                    ratioLevel = ratioLevel,
                    onSizeLevelChange = onSizeLevelChange,
                    onRatioLevelChange = onRatioLevelChange
                )
            }
        }
    }
}

/**
 * Renders the sample sentence with the same typography the reader would use, followed by a muted
 * caption under the card. It recomputes from the levels on every recomposition, so it has no state
 * of its own.
 */
@Composable
private fun ProfileReadingSizePreview(
    modifier: Modifier,
    sizeLevel: RubyReadingFontSizeLevel,
    ratioLevel: RubyPinyinTextRatioLevel,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme
) {
    // The ratio is applied through with() first, and then the size scale through scaled(). Both
    // sliders therefore feed one typography object, which the token views and the punctuation
    // share.
    val typography = RubyTokenTypography.reading
        .with(
            pinyinFontScale = ratioLevel.pinyinFontScale
        )
        .scaled(sizeLevel.scale)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ProfileCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                AppStrings.get(R.string.shell_30fd4ed55b4f),
                fontSize = yypScaledText(18.sp),
                fontWeight = FontWeight.SemiBold
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each token gets its own bottom-aligned Row. The shorter punctuation Text then
                // sits level with the bottom of the taller token view. FlowRow wraps whole tokens,
                // so punctuation never splits from its character.
                readingFontSizePreviewTokens.forEach { token ->
                    Row(verticalAlignment = Alignment.Bottom) {
                        // Blank punctuation is skipped, so tokens without any add no empty Text
                        // and no extra width.
                        if (token.leadingPunctuation.isNotBlank()) {
                            ReadingPreviewPunctuation(
                                text = token.leadingPunctuation,
                                typography = typography
                            )
                        }
                        // The raw romanization is passed to RubyTokenData.fromRaw together with
                        // the selected pinyinScheme, so the preview reflects the scheme setting as
                        // well as the size.
                        RubyTokenView(
                            data = RubyTokenData.fromRaw(
                                text = token.text,
                                rawPinyin = token.pinyin,
                                pinyinScheme = pinyinScheme
                            ),
                            displayStyle = displayStyle,
                            typography = typography
                        )
                        if (token.trailingPunctuation.isNotBlank()) {
                            ReadingPreviewPunctuation(
                                text = token.trailingPunctuation,
                                typography = typography
                            )
                        }
                    }
                }
            }
        }
        Text(
            AppStrings.get(R.string.shell_8686a82ef211),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = profileMutedText,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Draws punctuation at the token typography's textFontSize. Punctuation therefore grows and
 * shrinks with the characters when the size level changes.
 */
@Composable
private fun ReadingPreviewPunctuation(
    text: String,
    typography: RubyTokenTypography
) {
    Text(
        text = text,
        color = AppColors.primaryText,
        fontSize = yypScaledText(typography.textFontSize.sp),
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
    )
}

/**
 * Docked container for the compact layout. The shadow separates it from the scrolling preview
 * above it. The controls inside are centred and capped at 760dp, matching the preview's maximum
 * width.
 */
@Composable
private fun ProfileReadingSizeSliderPanel(
    sizeLevel: RubyReadingFontSizeLevel,
    ratioLevel: RubyPinyinTextRatioLevel,
    onSizeLevelChange: (RubyReadingFontSizeLevel) -> Unit,
    onRatioLevelChange: (RubyPinyinTextRatioLevel) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = profileCardContainer,
        shadowElevation = 2.dp
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottomDockContentPadding(0.dp, 0.dp, 0.dp)),
            contentAlignment = Alignment.TopCenter
        ) {
            ProfileReadingSizeSliderControls(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 14.dp),
                sizeLevel = sizeLevel,
                ratioLevel = ratioLevel,
                onSizeLevelChange = onSizeLevelChange,
                onRatioLevelChange = onRatioLevelChange
            )
        }
    }
}

/**
 * Stacks the two sliders with a divider between them. Both layouts use this same stack and wrap it
 * differently.
 */
@Composable
private fun ProfileReadingSizeSliderControls(
    modifier: Modifier,
    sizeLevel: RubyReadingFontSizeLevel,
    ratioLevel: RubyPinyinTextRatioLevel,
    onSizeLevelChange: (RubyReadingFontSizeLevel) -> Unit,
    onRatioLevelChange: (RubyPinyinTextRatioLevel) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        ReadingFontSizeSlider(
            sizeLevel = sizeLevel,
            onSizeLevelChange = onSizeLevelChange
        )
        HorizontalDivider(color = profileDividerColor)
        PinyinTextRatioSlider(
            ratioLevel = ratioLevel,
            onRatioLevelChange = onRatioLevelChange
        )
    }
}

/**
 * Maps the enum-style size levels onto a generic slider. The slider works in storage values, while
 * the tick row works in list indices. Both routes end in onSizeLevelChange with a level, never a
 * raw number.
 */
@Composable
private fun ReadingFontSizeSlider(
    sizeLevel: RubyReadingFontSizeLevel,
    onSizeLevelChange: (RubyReadingFontSizeLevel) -> Unit
) {
    val levels = RubyReadingFontSizeLevel.entries
    // Slider steps counts the stops between the two ends, so n levels need n-2 steps. For example,
    // 5 levels give steps 3, which makes 5 positions. coerceAtLeast(0) keeps a one-level list from
    // producing -1, which Slider rejects. The float from a drag is snapped through
    // nearestStorageValue and then converted by fromStorageValue. The tick labels come from the
    // same list as selectedIndex, so the index and the label order match.
    ReadingSizeSlider(
        title = AppStrings.get(R.string.shell_b0cb990e1e44),
        selectedLabel = sizeLevel.label,
        value = sizeLevel.storageValue.toFloat(),
        valueRange = RubyReadingFontSizeLevel.storageRange.first.toFloat()..RubyReadingFontSizeLevel.storageRange.last.toFloat(),
        steps = (levels.size - 2).coerceAtLeast(0),
        labels = levels.map { it.label },
        selectedIndex = levels.indexOf(sizeLevel),
        onValueChange = {
            onSizeLevelChange(
                RubyReadingFontSizeLevel.fromStorageValue(
                    RubyReadingFontSizeLevel.nearestStorageValue(it.toDouble())
                )
            )
        },
        onIndexSelected = { onSizeLevelChange(levels[it]) }
    )
}

/**
 * Same mapping as the size slider, applied to the pinyin ratio levels and their own storage range.
 */
@Composable
private fun PinyinTextRatioSlider(
    ratioLevel: RubyPinyinTextRatioLevel,
    onRatioLevelChange: (RubyPinyinTextRatioLevel) -> Unit
) {
    val levels = RubyPinyinTextRatioLevel.entries
    ReadingSizeSlider(
        title = AppStrings.get(R.string.shell_202ce32a76ac),
        selectedLabel = ratioLevel.label,
        value = ratioLevel.storageValue.toFloat(),
        valueRange = RubyPinyinTextRatioLevel.storageRange.first.toFloat()..RubyPinyinTextRatioLevel.storageRange.last.toFloat(),
        steps = (levels.size - 2).coerceAtLeast(0),
        labels = levels.map { it.label },
        selectedIndex = levels.indexOf(ratioLevel),
        onValueChange = {
            onRatioLevelChange(
                RubyPinyinTextRatioLevel.fromStorageValue(
                    RubyPinyinTextRatioLevel.nearestStorageValue(it.toDouble())
                )
            )
        },
        onIndexSelected = { onRatioLevelChange(levels[it]) }
    )
}

/**
 * Generic stepped slider: a title row showing the current label, a Material3 Slider, and a row of
 * tappable tick labels underneath. There are two ways to change the value. Dragging reports a
 * float through onValueChange, and tapping a label reports an index through onIndexSelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReadingSizeSlider(
    title: String,
    selectedLabel: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    labels: List<String>,
    selectedIndex: Int,
    onValueChange: (Float) -> Unit,
    onIndexSelected: (Int) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                title,
                modifier = Modifier.weight(1f),
                fontSize = yypScaledText(16.sp),
                fontWeight = FontWeight.SemiBold
            )
            Text(
                selectedLabel,
                color = profileMutedText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The built-in tick marks are made transparent, so the only visible ticks are the ones
        // drawn by ReadingSizeTickRow. The thumb colour is picked through AppColors.dynamic.
        Slider(
            value = value,
            onValueChange = onValueChange,
            valueRange = valueRange,
            steps = steps,
            colors = SliderDefaults.colors(
                thumbColor = AppColors.dynamic(Color.White, Color(0xFFE5E7EB)),
                activeTrackColor = readingSizeAccent,
                activeTickColor = Color.Transparent,
                inactiveTrackColor = profileDividerColor,
                inactiveTickColor = Color.Transparent
            ),
            thumb = `ComposableSingletons$ProfileReadingSizeLayoutsKt`.`lambda$_2054247258`
        )
        // This row is drawn below the track and is driven by selectedIndex, not by the slider
        // value.
        ReadingSizeTickRow(
            labels = labels,
            selectedIndex = selectedIndex,
            onIndexSelected = onIndexSelected
        )
    }
}

/**
 * Splits the width into equal cells, one per label. Each cell shows a thin tick and its label, and
 * tapping anywhere in the cell selects that index. If selectedIndex matches no label, nothing is
 * highlighted.
 */
@Composable
private fun ReadingSizeTickRow(
    labels: List<String>,
    selectedIndex: Int,
    onIndexSelected: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onIndexSelected(index) },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // The selected tick is taller, 13dp against 10dp, and drawn in the accent colour.
                // The other ticks use a faded tertiary colour.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(if (selected) 13.dp else 10.dp)
                        .background(
                            if (selected) readingSizeAccent else profileTertiaryText.copy(alpha = 0.45f)
                        )
                )
                Text(
                    text = label,
                    color = if (selected) readingSizeAccent else profileTertiaryText,
                    fontSize = yypScaledText(12.sp),
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
    // The Spacer is emitted after the Row, so it lands in the caller's Column. That adds 2dp of
    // bottom space on top of the Column's own spacing.
    Spacer(modifier = Modifier.height(2.dp))
}

/**
 * Fixed sample tokens for the preview. Each token holds one character, its raw romanization ending
 * in a tone digit, and optional leading or trailing punctuation. The punctuation is drawn outside
 * the ruby token.
 */
private val readingFontSizePreviewTokens = listOf(
    ReadingFontSizePreviewToken(text = "你", pinyin = "nei5"),
    ReadingFontSizePreviewToken(text = "好", pinyin = "hou2", trailingPunctuation = "，"),
    ReadingFontSizePreviewToken(text = "欢", pinyin = "fun1"),
    ReadingFontSizePreviewToken(text = "迎", pinyin = "jing4"),
    ReadingFontSizePreviewToken(text = "使", pinyin = "si2"),
    ReadingFontSizePreviewToken(text = "用", pinyin = "jung6"),
    ReadingFontSizePreviewToken(text = "粤", pinyin = "jyut6", leadingPunctuation = "“"),
    ReadingFontSizePreviewToken(text = "语", pinyin = "jyu5"),
    ReadingFontSizePreviewToken(text = "派", pinyin = "paai3", trailingPunctuation = "”"),
    ReadingFontSizePreviewToken(text = "学", pinyin = "hok6"),
    ReadingFontSizePreviewToken(text = "粤", pinyin = "jyut6"),
    ReadingFontSizePreviewToken(text = "语", pinyin = "jyu5")
)

internal val readingSizeAccent: Color
    @Composable get() = AppColors.dynamic(Color(0xFF34C759), Color(0xFF30D158))
