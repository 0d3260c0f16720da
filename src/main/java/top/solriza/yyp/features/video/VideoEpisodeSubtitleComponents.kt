/*
 * Renders video subtitle paragraphs as rows of ruby-annotated words, and builds the sheet that
 * edits subtitle preferences. A paragraph card lays out its segments in a flow row. Each segment
 * block decides whether to wrap its words in an annotated layout, and the segment content draws
 * either plain text or one word view per word. A word view draws its punctuation around a
 * RubyTokenView. Typography is recomputed at each level from the title flag and the reading size
 * settings. The settings sheet never stores state; every control reports a modified copy of the
 * preferences through onPreferencesChange.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenActiveStyle
import top.solriza.yyp.core.ruby.RubyTokenColors
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDefaults
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.common.MediaSubtitleAnnotatedSegmentLayout
import top.solriza.yyp.features.common.mediaSubtitleTokenMinWidth
import top.solriza.yyp.features.common.mediaSubtitleWordGesture
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

@Composable
fun VideoSubtitleParagraphCard(
    paragraph: VideoSubtitleParagraph,
    index: Int,
    active: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    visibility: VideoSubtitleVisibility,
    onParagraphClick: ((Int) -> Unit)? = null,
    onParagraphLongClick: ((Int) -> Unit)? = null,
    activeSentencePlay: Boolean = false,
    activeWordId: String? = null,
    onSentencePlayClick: ((Int) -> Unit)? = null,
    onWordClick: ((VideoSubtitleWord) -> Unit)? = null,
    activeTokenHighlights: Boolean = false
) {
    // A paragraph counts as a title when either its lineType or its metaType is "title". Titles
    // get centred rows, bold weight and the meta base typography.
    val title = paragraph.lineType == "title" || paragraph.metaType == "title"
    // The index-taking callbacks are wrapped into no-argument lambdas bound to this card's index.
    // A null callback stays null, so no gesture modifier is attached for it.
    val paragraphClick = onParagraphClick?.let { click -> { click(index) } }
    // This bound long press is also handed down to every word, so long-pressing a word triggers
    // the same paragraph long press as long-pressing the row.
    val paragraphLongClick = onParagraphLongClick?.let { longPress -> { longPress(index) } }
    // The row is clickable only when a paragraph click handler exists; otherwise a plain Modifier
    // adds no ripple or semantics.
    val tapPlay = if (paragraphClick != null) {
        Modifier.clickable { paragraphClick() }
    } else {
        Modifier
    }
    // The gesture detector is keyed on both the index and the callback, so it restarts when either
    // changes instead of reporting a stale index.
    val longPress = if (onParagraphLongClick != null) {
        Modifier.pointerInput(index, onParagraphLongClick) { detectTapGestures(onLongPress = { onParagraphLongClick(index) }) }
    } else {
        Modifier
    }
    // The word row and the translation text share this modifier, so both respond to the same taps
    // and long presses.
    val rowModifier = Modifier
        .fillMaxWidth()
        .then(tapPlay)
        .then(longPress)
    // The active paragraph gets a tinted background; inactive ones stay transparent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (active) videoSubtitleActiveBackground else Color.Transparent)
            .padding(vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        FlowRow(
            modifier = rowModifier,
            horizontalArrangement = if (title) Arrangement.Center else Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The play button appears only when a handler is given and the paragraph has a
            // playback range to replay.
            if (onSentencePlayClick != null && paragraph.hasPlaybackRange) {
                VideoSentencePlayButton(
                    active = activeSentencePlay,
                    onClick = { onSentencePlayClick(index) },
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
            }
            // Whole-token highlighting needs the paragraph to be active and activeTokenHighlights
            // to be on. A single word can still light up through activeWordId when this is false.
            paragraph.segments.forEach { segment ->
                VideoSubtitleSegmentBlock(
                    segment = segment,
                    title = title,
                    active = active && activeTokenHighlights,
                    activeWordId = activeWordId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    readingSizeSettings = readingSizeSettings,
                    visibility = visibility,
                    onWordClick = onWordClick,
                    onWordLongClick = paragraphLongClick
                )
            }
        }
        // The sentence translation shows only when the visibility allows it and the text is not
        // blank.
        if (visibility.showSentenceTranslation && paragraph.translation.isNotBlank()) {
            Text(
                paragraph.translation,
                modifier = rowModifier,
                color = videoSubtitleSentenceTranslationColor,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun VideoSentencePlayButton(
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The button keeps a 48dp touch target around a 34dp icon. Icon and description switch between
    // pause and play with active.
    IconButton(onClick = onClick, modifier = modifier.size(48.dp)) {
        Icon(
            imageVector = if (active) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
            contentDescription = AppStrings.get(if (active) R.string.media_83ff643d6ed7 else R.string.media_e9578b326d2d),
            modifier = Modifier.size(34.dp),
            tint = videoSubtitleSentencePlayTint
        )
    }
}

@Composable
fun VideoSubtitleSettingsSheet(
    preferences: VideoSubtitlePreferences,
    capabilities: VideoSubtitleCapabilities,
    onPreferencesChange: (VideoSubtitlePreferences) -> Unit,
    onDismiss: () -> Unit
) {
    YypSettingsSheet(AppStrings.get(R.string.media_140a1e618fbd), onDismiss, maxWidth = 560.dp, skipPartiallyExpanded = true) {
        YypSettingsSection(AppStrings.get(R.string.media_102d692a3bd2)) {
            // Dividers go only between rows that are actually shown.
            var rendered = false
            // Each capability row is drawn only when the capability is supported.
            if (capabilities.supportsPinyin) {
                YypSettingsSwitchRow(AppStrings.get(R.string.media_e2b78cb8bdae), preferences.showPinyin, { onPreferencesChange(preferences.copy(showPinyin = it)) })
                rendered = true
            }
            if (capabilities.supportsWordTranslation) {
                if (rendered) YypSettingsDivider()
                YypSettingsSwitchRow(AppStrings.get(R.string.media_323823193c22), preferences.showWordTranslation, { onPreferencesChange(preferences.copy(showWordTranslation = it)) })
                rendered = true
            }
            if (capabilities.supportsSentenceTranslation) {
                if (rendered) YypSettingsDivider()
                YypSettingsSwitchRow(AppStrings.get(R.string.media_e0245c97e23f), preferences.showSentenceTranslation, { onPreferencesChange(preferences.copy(showSentenceTranslation = it)) })
                rendered = true
            }
            // The auto-scroll row is always shown. It gets a divider above it only if a capability
            // row came before; with no capabilities it appears alone without a divider.
            if (rendered) YypSettingsDivider()
            YypSettingsSwitchRow(AppStrings.get(R.string.media_1611049c44b4), preferences.autoScroll, { onPreferencesChange(preferences.copy(autoScroll = it)) })
        }
        YypSettingsSection(AppStrings.get(R.string.media_b37829d43603)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_40d9cb2d8e5a),
                checked = preferences.loopPlayback,
                onCheckedChange = { onPreferencesChange(preferences.copy(loopPlayback = it)) },
                description = AppStrings.get(R.string.media_71679d9ac41b)
            )
        }
        YypSettingsSection(AppStrings.get(R.string.media_aeb103fb699e)) {
            // The description is filled in only while the play button is hidden; when shown, the
            // description is an empty string.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_e5cd6836c5fd),
                checked = preferences.showPlayButton,
                onCheckedChange = { onPreferencesChange(preferences.copy(showPlayButton = it)) },
                description = if (preferences.showPlayButton) "" else AppStrings.get(R.string.media_b637f4364103)
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_081f604a8bb7),
                checked = preferences.autoPlayNextSentence,
                onCheckedChange = { onPreferencesChange(preferences.copy(autoPlayNextSentence = it)) },
                description = AppStrings.get(R.string.media_51676ed22f90)
            )
            YypSettingsDivider()
            // The stepper works on the normalized count, so the bounds and the increase or
            // decrease steps start from that value rather than the raw stored one.
            val singleLoopCount = VideoSubtitleLoopCount.normalize(preferences.singleLoopCount)
            // Decrease is enabled above 1 and increase below 1000. Increase and decrease delegate
            // to VideoSubtitleLoopCount, so the step size is set there.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_5a8aba7e3755),
                valueText = videoSingleLoopCountValue(singleLoopCount),
                canDecrease = singleLoopCount > 1,
                canIncrease = singleLoopCount < 1000,
                onDecrease = {
                    onPreferencesChange(preferences.copy(singleLoopCount = VideoSubtitleLoopCount.decrease(singleLoopCount)))
                },
                onIncrease = {
                    onPreferencesChange(preferences.copy(singleLoopCount = VideoSubtitleLoopCount.increase(singleLoopCount)))
                }
            )
            YypSettingsDivider()
            // The interval moves in 0.5-second steps, and the buttons are enabled only inside the
            // range 0 to 5. Starting from a multiple of 0.5, the sums are exact in binary floating
            // point, for example 4.5 + 0.5 gives exactly 5.0, which disables increase.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_de1118c8a435),
                valueText = AppStrings.get(R.string.media_10d1e25d2c04, preferences.loopIntervalSeconds),
                canDecrease = preferences.loopIntervalSeconds > 0f,
                canIncrease = preferences.loopIntervalSeconds < 5f,
                onDecrease = {
                    onPreferencesChange(preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds - 0.5f))
                },
                onIncrease = {
                    onPreferencesChange(preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds + 0.5f))
                }
            )
        }
    }
}

/**
 * Each colour getter is read during composition and passes two variants to AppColors.dynamic,
 * which picks one.
 */
private val videoSubtitleActiveBackground: Color
    @Composable get() = AppColors.dynamic(Color.Blue.copy(alpha = 0.035f), Color(0x2E2F5D9E))

private val videoSubtitleTextColor: Color
    @Composable get() = AppColors.dynamic(Color(0xFF121721), Color(0xFFE2E9F5))

private val videoSubtitleSentenceTranslationColor: Color
    @Composable get() = AppColors.dynamic(Color(0xFF666F85), Color(0xFFADB7C7))

private val videoSubtitleAnnotationTextColor: Color
    @Composable get() = AppColors.dynamic(Color(0xFF40A69A), Color(0xFF75DDD2))

private val videoSubtitleAnnotationDividerColor: Color
    @Composable get() = AppColors.dynamic(Color(0xFFA6D9D1), Color(0x6646D2C4))

private val videoSubtitleSentencePlayTint: Color
    @Composable get() = AppColors.dynamic(Color(0xFF7C6354), Color(0xFFE4B691))

/**
 * Two slots take the TEXT_ONLY defaults for the active pinyin and the active text, one slot is
 * transparent, and the rest use app colours. The arguments are positional, so their order must
 * match the RubyTokenColors constructor.
 */
private val videoSubtitleRubyColors: RubyTokenColors
    @Composable get() {
        val defaults = RubyTokenDefaults.colors(RubyTokenActiveStyle.TEXT_ONLY)
        return RubyTokenColors(
            AppColors.dynamic(Color(0xFFB37A3D), Color(0xFFF5B56B)),
            AppColors.dynamic(Color(0xFF008AB5), Color(0xFF73D3EA)),
            AppColors.dynamic(Color(0xFFD9524F), Color(0xFFFF8C88)),
            AppColors.dynamic(Color(0xFF5E7099), Color(0xFFB4BED0)),
            videoSubtitleTextColor,
            defaults.activePinyin,
            defaults.activeText,
            AppColors.dynamic(Color(0xFFB06B0A), Color(0xFFFFBA61)),
            Color.Transparent,
            AppColors.dynamic(Color(0xFFFFF8F5), Color(0x403D2614))
        )
    }

/**
 * Chooses between an annotated layout, with the word translation drawn along the words, and the
 * bare segment content.
 */
@Composable
private fun VideoSubtitleSegmentBlock(
    segment: VideoSubtitleSegment,
    title: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    visibility: VideoSubtitleVisibility,
    onWordClick: ((VideoSubtitleWord) -> Unit)?,
    onWordLongClick: (() -> Unit)?
) {
    // This typography is used only for the punctuation slots pulled out of the annotated layout;
    // the content computes its own from the same inputs.
    val typography = videoSubtitleTypography(title, readingSizeSettings)
    // When word translation is on and an annotation exists, the first word's leading punctuation
    // and the last word's trailing punctuation go into their own slots. The content is told to
    // skip them, so they are not drawn twice and the annotation spans only the words.
    if (visibility.showWordTranslation && segment.annotationText.isNotBlank()) {
        MediaSubtitleAnnotatedSegmentLayout(
            annotationText = segment.annotationText,
            annotationTextColor = videoSubtitleAnnotationTextColor,
            annotationDividerColor = videoSubtitleAnnotationDividerColor,
            dividerOffset = 2.dp,
            dividerHorizontalInset = 3.dp,
            annotationSpacing = 2.dp,
            leadingPunctuation = {
                val punctuation = segment.words.firstOrNull()?.leadingPunctuation.orEmpty()
                if (punctuation.isNotBlank()) VideoPunctuation(punctuation, title = title, typography = typography)
            },
            content = {
                VideoSubtitleSegmentContent(
                    segment = segment, title = title, active = active, activeWordId = activeWordId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    readingSizeSettings = readingSizeSettings,
                    showPinyin = visibility.showPinyin, excludesOuterPunctuation = true,
                    onWordClick = onWordClick, onWordLongClick = onWordLongClick
                )
            },
            trailingPunctuation = {
                val punctuation = segment.words.lastOrNull()?.trailingPunctuation.orEmpty()
                if (punctuation.isNotBlank()) VideoPunctuation(punctuation, title = title, typography = typography)
            }
        )
    } else {
        // Without an annotation, all punctuation stays inline inside the word views.
        VideoSubtitleSegmentContent(
            segment = segment, title = title, active = active, activeWordId = activeWordId,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            readingSizeSettings = readingSizeSettings,
            showPinyin = visibility.showPinyin, excludesOuterPunctuation = false,
            onWordClick = onWordClick, onWordLongClick = onWordLongClick
        )
    }
}

@Composable
private fun VideoSubtitleSegmentContent(
    segment: VideoSubtitleSegment,
    title: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    showPinyin: Boolean,
    excludesOuterPunctuation: Boolean = false,
    onWordClick: ((VideoSubtitleWord) -> Unit)? = null,
    onWordLongClick: (() -> Unit)? = null
) {
    val typography = videoSubtitleTypography(title, readingSizeSettings)
    // A segment with no words falls back to its plain text. Its line height uses 1.12 times the
    // font size when the typography's line height is not positive; for example, a font size of 20
    // gives 22.4.
    if (segment.words.isEmpty()) {
        Text(
            segment.text,
            color = videoSubtitleTextColor,
            fontSize = yypScaledText(typography.textFontSize.sp),
            fontWeight = if (title) FontWeight.Bold else FontWeight.Normal,
            lineHeight = yypScaledText((typography.textLineHeight.takeIf { it > 0f } ?: (typography.textFontSize * 1.12f)).sp),
            textAlign = if (title) TextAlign.Center else TextAlign.Start
        )
    } else {
        // Words are bottom-aligned, so tokens with and without a pinyin line share the same text
        // bottom.
        Row(verticalAlignment = Alignment.Bottom) {
            // When outer punctuation is excluded, only the first word hides its leading mark and
            // only the last word hides its trailing mark. With three words, index 0 drops its
            // leading mark and index 2 drops its trailing mark; a single word drops both.
            segment.words.forEachIndexed { wordIndex, word ->
                VideoSubtitleWordView(
                    word = word,
                    title = title,
                    active = active,
                    activeWordId = activeWordId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    typography = typography,
                    showPinyin = showPinyin,
                    showsLeadingPunctuation = !excludesOuterPunctuation || wordIndex > 0,
                    showsTrailingPunctuation = !excludesOuterPunctuation || wordIndex < segment.words.lastIndex,
                    onWordClick = onWordClick,
                    onWordLongClick = onWordLongClick
                )
            }
        }
    }
}

@Composable
private fun VideoSubtitleWordView(
    word: VideoSubtitleWord,
    title: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    typography: RubyTokenTypography,
    showPinyin: Boolean,
    showsLeadingPunctuation: Boolean = true,
    showsTrailingPunctuation: Boolean = true,
    onWordClick: ((VideoSubtitleWord) -> Unit)? = null,
    onWordLongClick: (() -> Unit)? = null
) {
    // A token is highlighted when it is the active word or when the whole segment is active.
    val tokenActive = activeWordId == word.id || active
    val rawSource = word.primaryPinyin
    // A word is tappable only when its primaryPinyin is not blank. Otherwise a null tap goes to
    // the gesture modifier, while the long press is still forwarded.
    val tokenClick = onWordClick
        ?.takeIf { rawSource.isNotBlank() }
        ?.let { click -> { click(word) } }
    val clickModifier = Modifier.mediaSubtitleWordGesture(word.id, tokenClick, onWordLongClick)
    Row(modifier = clickModifier, verticalAlignment = Alignment.Bottom) {
        if (showsLeadingPunctuation && word.leadingPunctuation.isNotBlank()) VideoPunctuation(word.leadingPunctuation, title, typography)
        // A word whose text is blank draws only its punctuation.
        if (word.text.isNotBlank()) {
            // The minimum width is derived from the word text and the rounded typography minimum.
            // It is applied both inside the typography and as the tokenMinWidth argument, and the
            // title flag does not change it.
            RubyTokenView(
                data = RubyTokenData.fromRaw(word.text, word.pinyin, pinyinScheme),
                isActive = tokenActive,
                activeStyle = RubyTokenActiveStyle.TEXT_ONLY,
                showPinyinArea = showPinyin,
                displayStyle = displayStyle,
                typography = typography.with(tokenMinWidth = mediaSubtitleTokenMinWidth(word.text, typography.tokenMinWidth.roundToInt()).value),
                tokenMinWidth = if (title) {
                    mediaSubtitleTokenMinWidth(word.text, typography.tokenMinWidth.roundToInt())
                } else {
                    mediaSubtitleTokenMinWidth(word.text, typography.tokenMinWidth.roundToInt())
                },
                colors = videoSubtitleRubyColors
            )
        }
        if (showsTrailingPunctuation && word.trailingPunctuation.isNotBlank()) VideoPunctuation(word.trailingPunctuation, title, typography)
    }
}

@Composable
private fun VideoPunctuation(text: String, title: Boolean, typography: RubyTokenTypography) {
    // Punctuation uses the token text font size without an explicit line height. It is bold in
    // titles and medium weight otherwise.
    Text(text, color = videoSubtitleTextColor, fontSize = yypScaledText(typography.textFontSize.sp), fontWeight = if (title) FontWeight.Bold else FontWeight.Medium)
}

/**
 * Picks the base typography by the title flag, then lets the reading size settings derive the
 * scaled typography from it.
 */
private fun videoSubtitleTypography(title: Boolean, readingSizeSettings: RubyReadingSizeSettings): RubyTokenTypography {
    val base = if (title) RubyTokenTypography.subtitleMeta else RubyTokenTypography.subtitleStandard
    return readingSizeSettings.typography(base)
}

/**
 * An infinite loop count shows its own label; any other count is formatted into the numeric label.
 */
private fun videoSingleLoopCountValue(loopCount: Int): String {
    return if (VideoSubtitleLoopCount.isInfinite(loopCount)) {
        AppStrings.get(R.string.media_fbf8fa214ee3)
    } else {
        AppStrings.get(R.string.media_e893a84dff27, loopCount)
    }
}
