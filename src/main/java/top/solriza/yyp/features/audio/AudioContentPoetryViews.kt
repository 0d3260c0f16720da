/*
 * Renders poetry-styled audio subtitles in Compose: a centred header, ruby lines that show hanzi
 * with pinyin for each paragraph, and a settings sheet for poetry playback. PoetryHeader draws its
 * title and meta lines through PoetryRubyLine, and PoetryParagraph draws its body lines straight
 * through PoetrySegment. PoetrySegment splits each word into leading punctuation, a RubyTokenView
 * token and trailing punctuation. Only body lines take their sizes from the reader's size
 * settings; title and meta lines use the fixed sizes of their PoetryLineVariant. The settings
 * sheet keeps no state of its own: it shows the values it is given and reports each edit as a new
 * copy through its callbacks.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenColors
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDefaults
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.common.mediaSubtitleTokenMinWidth
import top.solriza.yyp.features.common.mediaSubtitleWordGesture
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

internal val poetryText: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFF2B2117), dark = Color(0xFFEFE1D1))

internal val poetryMetaText: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFF70573E), dark = Color(0xFFC7AA8F))

private val poetryPinyin: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFF9C6B3D), dark = Color(0xFFDDB58A))

internal val poetryActiveText: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFF7A3D12), dark = Color(0xFFFFC58D))

private val poetryActivePinyin: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFFA85E17), dark = Color(0xFFFFB86E))

/**
 * Fills the rounded Surface behind the paragraph that is currently active in PoetryParagraph.
 * Inactive paragraphs use a transparent Surface instead.
 */
private val poetryActiveWash: Color
    @Composable get() = AppColors.dynamic(light = Color(0x85FAE8D1), dark = Color(0x403F2A17))

/**
 * Shared by the header intro and the paragraph translations, so changing it recolours both.
 */
private val poetryTranslation: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFF77777D), dark = Color(0xFFB2A79D))

/**
 * Colours the thin divider drawn at the bottom of PoetryHeader.
 */
private val poetryRule: Color
    @Composable get() = AppColors.dynamic(light = Color(0xFFE6D3B8), dark = Color(0x40DDB58A))

/**
 * The active and polyphone backgrounds are made transparent, so poetry tokens show no card behind
 * them. Only the hanzi and current-pinyin colours follow the poetry palette.
 */
private val poetryRubyColors: RubyTokenColors
    /**
     * The copy starts from the library's default token colours, so every field not named here
     * keeps its default value.
     */
    @Composable get() = RubyTokenDefaults.colors().copy(
        text = poetryText,
        activePinyin = poetryActivePinyin,
        activeBackground = Color.Transparent,
        polyphoneBackground = Color.Transparent,
    )

/**
 * Lays out the header in a fixed order: source label, title, meta information, intro and a
 * divider. Each part is skipped when its data is blank or missing, except the title and the
 * divider, which always appear. Pinyin settings reach only the title and meta lines that are built
 * as ruby paragraphs; the plain-text fallbacks ignore them.
 */
@Composable
internal fun PoetryHeader(
    presentation: PoetryPresentation,
    showPinyin: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (presentation.source.isNotBlank()) {
            Text(
                text = presentation.source,
                color = poetryMetaText,
                letterSpacing = yypScaledText(2.sp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The local val lets the null check smart-cast the value, so it can be passed as a
        // non-null paragraph.
        val titleLine = presentation.titleLine
        if (titleLine != null) {
            // A parsed title line wins over the plain title string. With a titleLine,
            // presentation.title is never shown.
            PoetryRubyLine(
                paragraph = titleLine,
                variant = PoetryLineVariant.Title,
                showPinyin = showPinyin,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
            )
        } else {
            // The fallback draws a plain, bold title of 26sp on 34sp lines. A blank title is
            // replaced by a localized default string, so this row never renders empty.
            Text(
                text = presentation.title.ifBlank { AppStrings.get(R.string.media_5153f149e722) },
                modifier = Modifier.fillMaxWidth(),
                color = poetryText,
                fontSize = yypScaledText(26.sp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = yypScaledText(34.sp),
            )
        }
        // Ruby meta lines take priority. The single metaLine string is shown only when the
        // metaLines list is empty, and nothing is shown when both are empty.
        if (presentation.metaLines.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                presentation.metaLines.forEach { line ->
                    PoetryRubyLine(
                        paragraph = line,
                        variant = PoetryLineVariant.Meta,
                        showPinyin = showPinyin,
                        displayStyle = displayStyle,
                        pinyinScheme = pinyinScheme,
                    )
                }
            }
        } else if (presentation.metaLine.isNotBlank()) {
            Text(
                text = presentation.metaLine,
                modifier = Modifier.fillMaxWidth(),
                color = poetryMetaText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (presentation.intro.isNotBlank()) {
            // widthIn comes first, so the intro fills narrow screens but stops at 560dp on
            // wide ones.
            Text(
                text = presentation.intro,
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(),
                color = poetryTranslation,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A full-width Surface in the rule colour, holding a one-space Text forced to 1dp high,
        // draws a one-pixel-scale divider under the header.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            color = poetryRule,
        ) {
            Text(" ", modifier = Modifier.height(1.dp))
        }
    }
}

/**
 * Draws one body paragraph: an optional play button, then a weighted column with the ruby words on
 * a wash that shows when active, then an optional translation. The index is passed back to the
 * sentence-play and long-press callbacks so the caller can tell paragraphs apart. activeWordId
 * picks which single token is highlighted. The active flag only drives the wash and the colour of
 * punctuation and plain text.
 */
@Composable
fun PoetryParagraph(
    paragraph: AudioSubtitleParagraph,
    index: Int,
    active: Boolean,
    showPinyin: Boolean,
    showTranslation: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    activeSentencePlay: Boolean,
    activeWordId: String?,
    onSentencePlayClick: ((Int) -> Unit)? = null,
    onParagraphLongClick: ((Int) -> Unit)? = null,
    onWordClick: (AudioSubtitleWord) -> Unit,
) {
    val settings = readingSizeSettings
    // Binds the index into a no-argument callback, so a long press on a word token reports the
    // same paragraph as a long press on the column.
    val paragraphLongClick = onParagraphLongClick?.let { callback ->
        { callback(index) }
    }
    val paragraphModifier = Modifier
        .fillMaxWidth()
        .then(
            if (onParagraphLongClick != null) {
                // The pointerInput keys restart the gesture detector when the index or the
                // callback changes. Without them, a reused paragraph slot would keep reporting the
                // old index.
                Modifier.pointerInput(index, onParagraphLongClick) {
                    detectTapGestures(
                        onLongPress = { onParagraphLongClick(index) },
                    )
                }
            } else {
                Modifier
            },
        )
    // The play button and the text column share this row. Because the column is weighted, it takes
    // all the width the button leaves, or the full width when there is no button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The button needs both a callback and a paragraph with a playback range. A paragraph
        // without timing gets no button, even when playback buttons are enabled.
        if (onSentencePlayClick != null && paragraph.hasPlaybackRange) {
            PoetrySentencePlayButton(activeSentencePlay) { onSentencePlayClick(index) }
        }
        Column(
            modifier = paragraphModifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // A Surface is drawn even when the paragraph is inactive. Only its colour changes, so
            // the layout and padding do not shift when the highlight moves.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = if (active) poetryActiveWash else Color.Transparent,
            ) {
                // Segments wrap onto new lines as needed and are centred on each line, with 4dp
                // between segments and 10dp between wrapped lines.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 7.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Only body lines get the size settings, the word-click callback and the
                    // long-press callback. Header lines reach PoetrySegment without them.
                    paragraph.segments.forEach { segment ->
                        PoetrySegment(
                            segment = segment,
                            variant = PoetryLineVariant.Body,
                            active = active,
                            activeWordId = activeWordId,
                            showPinyin = showPinyin,
                            displayStyle = displayStyle,
                            pinyinScheme = pinyinScheme,
                            readingSizeSettings = settings,
                            onWordClick = onWordClick,
                            onWordLongClick = paragraphLongClick,
                        )
                    }
                }
            }
            // The translation is shown only when the toggle is on and there is text. A blank
            // translation adds nothing, not even the 7dp gap.
            if (showTranslation && paragraph.translation.isNotBlank()) {
                Text(
                    text = paragraph.translation,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp),
                    color = poetryTranslation,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Swaps between a pause and a play icon, with a matching content description, based on active. The
 * icon is 34dp inside a 48dp touch target.
 */
@Composable
private fun PoetrySentencePlayButton(active: Boolean, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(48.dp),
    ) {
        Icon(
            imageVector = if (active) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
            contentDescription = AppStrings.get(
                if (active) R.string.media_83ff643d6ed7
                else R.string.media_e9578b326d2d,
            ),
            modifier = Modifier.size(34.dp),
            tint = poetryMetaText,
        )
    }
}

/**
 * Draws a header line that cannot be touched. No segment is marked active, no word is highlighted
 * and no click handlers are passed. Because the variant is never Body here, the default
 * reading-size settings are ignored.
 */
@Composable
private fun PoetryRubyLine(
    paragraph: AudioSubtitleParagraph,
    variant: PoetryLineVariant,
    showPinyin: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(variant.segmentSpacing, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        paragraph.segments.forEach { segment ->
            PoetrySegment(
                segment = segment,
                variant = variant,
                active = false,
                activeWordId = null,
                showPinyin = showPinyin,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
            )
        }
    }
}

/**
 * Draws one segment either as a single centred Text, when it has no words, or as a row of word
 * tokens with their punctuation. Sizes for text, line height and pinyin gap are resolved once and
 * shared by the tokens and, through the same rules, by PoetryPunctuation.
 */
@Composable
private fun PoetrySegment(
    segment: AudioSubtitleSegment,
    variant: PoetryLineVariant,
    active: Boolean,
    activeWordId: String?,
    showPinyin: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    onWordClick: ((AudioSubtitleWord) -> Unit)? = null,
    onWordLongClick: (() -> Unit)? = null,
) {
    // Only Body lines compute typography from the reader's settings. For every other variant it
    // stays null, and each size below falls back to the variant's own value.
    val bodyTypography = if (variant == PoetryLineVariant.Body) {
        poetryBodyTypography(readingSizeSettings)
    } else {
        null
    }
    val textFontSize = bodyTypography?.textFontSize?.sp ?: variant.textSize
    // A zero or negative line height counts as unset. For example, a textLineHeight of 0f falls
    // back to variant.lineHeight, while 28f becomes 28.sp.
    val textLineHeight =
        bodyTypography?.textLineHeight?.takeIf { it > 0f }?.sp ?: variant.lineHeight
    // The gap test is >= 0, not > 0, so a gap of exactly 0 is kept. Only negative values fall back
    // to variant.pinyinGap.
    val pinyinTextGap =
        bodyTypography?.pinyinTextGap?.takeIf { it >= 0f }?.dp ?: variant.pinyinGap

    // A segment with no word breakdown has no pinyin to show, so it is drawn as plain text in the
    // variant's colour. The early return skips the token row.
    if (segment.words.isEmpty()) {
        Text(
            text = segment.text,
            color = variant.textColor(active),
            fontSize = yypScaledText(textFontSize),
            fontWeight = variant.fontWeight,
            lineHeight = yypScaledText(textLineHeight),
            textAlign = TextAlign.Center,
        )
        return
    }
    // Bottom alignment keeps punctuation on the hanzi line rather than level with the pinyin above
    // it. The 3dp bottom padding in PoetryPunctuation then lifts it slightly.
    Row(
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The order inside each word is fixed: leading punctuation, then the token, then trailing
        // punctuation. A word with blank text still draws its punctuation.
        segment.words.forEach { word ->
            if (word.leadingPunctuation.isNotBlank()) {
                PoetryPunctuation(word.leadingPunctuation, variant, active, bodyTypography)
            }
            if (word.text.isNotBlank()) {
                // Only the token whose id equals activeWordId is highlighted. When activeWordId is
                // null, no token in this segment is.
                val activeWord = activeWordId == word.id
                // Words without a reading are not clickable.
                val clickHandler =
                    if (onWordClick != null && word.primaryPinyin.isNotBlank()) onWordClick else null
                // Wraps the word-typed callback into a no-argument click that passes this word. It
                // stays null when there is no callback or the word has no primary pinyin.
                val wordClick = clickHandler?.let { callback -> { callback(word) } }
                RubyTokenView(
                    data = RubyTokenData.fromRaw(
                        text = word.text,
                        rawPinyin = word.pinyin,
                        pinyinScheme = pinyinScheme,
                    ),
                    isActive = activeWord,
                    showPinyinArea = showPinyin,
                    displayStyle = displayStyle,
                    modifier = Modifier.mediaSubtitleWordGesture(
                        key = word.id,
                        onClick = wordClick,
                        onLongClick = onWordLongClick,
                    ),
                    pinyinFontSize = bodyTypography?.pinyinFontSize?.sp ?: variant.pinyinSize,
                    toneFontSize = bodyTypography?.toneFontSize?.sp ?: variant.toneSize,
                    textFontSize = textFontSize,
                    textLineHeight = textLineHeight,
                    pinyinTextGap = pinyinTextGap,
                    tokenMinWidth = bodyTypography?.let {
                        // The typography's min width is rounded before use. For example, 27.6f
                        // becomes 28, and that number is passed with the word text to
                        // mediaSubtitleTokenMinWidth.
                        mediaSubtitleTokenMinWidth(word.text, it.tokenMinWidth.roundToInt())
                    } ?: variant.tokenMinWidth(word.text),
                    colors = poetryRubyColors,
                )
            }
            if (word.trailingPunctuation.isNotBlank()) {
                PoetryPunctuation(word.trailingPunctuation, variant, active, bodyTypography)
            }
        }
    }
}

/**
 * Draws a punctuation run. It takes its size and line height from bodyTypography with the same
 * fallbacks as PoetrySegment, so punctuation and hanzi match, and it takes its colour from the
 * variant's active state.
 */
@Composable
private fun PoetryPunctuation(
    text: String,
    variant: PoetryLineVariant,
    active: Boolean,
    bodyTypography: RubyTokenTypography? = null,
) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 3.dp),
        color = variant.textColor(active),
        fontSize = yypScaledText(bodyTypography?.textFontSize?.sp ?: variant.textSize),
        fontWeight = variant.fontWeight,
        lineHeight = yypScaledText(
            bodyTypography?.textLineHeight?.takeIf { it > 0f }?.sp ?: variant.lineHeight,
        ),
    )
}

// The pinyin scale is capped at the SMALL level for poetry body lines.
private fun poetryBodyTypography(
    readingSizeSettings: RubyReadingSizeSettings,
): RubyTokenTypography {
    // minOf keeps the smaller of the chosen level's scale and the SMALL scale. Levels above SMALL
    // therefore get SMALL's pinyin scale, and levels below it keep their own.
    return readingSizeSettings.typography(
        layoutBase = RubyTokenTypography.poetrySubtitle,
        pinyinFontScale = minOf(
            readingSizeSettings.pinyinRatioLevel.pinyinFontScale,
            RubyPinyinTextRatioLevel.SMALL.pinyinFontScale,
        ),
    )
}

/**
 * Builds the poetry subtitle settings sheet. Every control writes back through a callback instead
 * of changing anything itself, so the caller must pass in the updated preferences. Until it does,
 * repeated taps start again from the same old values, because each lambda copies the preferences
 * it was composed with.
 */
@Composable
fun PoetrySubtitleSettingsSheet(
    preferences: AudioSubtitlePreferences,
    directReadPoetry: Boolean,
    capabilities: AudioSubtitleCapabilities,
    onPreferencesChange: (AudioSubtitlePreferences) -> Unit,
    onDirectReadPoetryChange: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    YypSettingsSheet(
        title = AppStrings.get(R.string.media_9416f92153ce),
        onDismiss = onDismiss,
        maxWidth = 560.dp,
        skipPartiallyExpanded = true,
    ) {
        // The pinyin section is left out entirely when the content cannot show pinyin. The switch
        // below is therefore never offered for content without readings.
        if (capabilities.supportsPinyin) {
            YypSettingsSection(AppStrings.get(R.string.media_102d692a3bd2)) {
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_e2b78cb8bdae),
                    checked = preferences.showPinyin,
                    onCheckedChange = { onPreferencesChange(preferences.copy(showPinyin = it)) },
                )
            }
        }
        YypSettingsSection(AppStrings.get(R.string.media_1df19bfd7147)) {
            // directReadPoetry is kept apart from AudioSubtitlePreferences and goes back through
            // its own callback, not through a copy of the preferences.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_b8a15e90a2e8),
                checked = directReadPoetry,
                onCheckedChange = onDirectReadPoetryChange,
                description = AppStrings.get(R.string.media_cccec8840491),
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_40d9cb2d8e5a),
                checked = preferences.loopPlayback,
                onCheckedChange = { onPreferencesChange(preferences.copy(loopPlayback = it)) },
                description = AppStrings.get(R.string.media_71679d9ac41b),
            )
        }
        YypSettingsSection(AppStrings.get(R.string.media_aeb103fb699e)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_e5cd6836c5fd),
                checked = preferences.showPlayButton,
                onCheckedChange = { onPreferencesChange(preferences.copy(showPlayButton = it)) },
                descriptionText = if (preferences.showPlayButton) {
                    null
                } else {
                    audioHighlightedLongPressDescription()
                },
            )
            YypSettingsDivider()
            // The stepper bounds, the label and each step use the normalized count, not the raw
            // stored value.
            val loopCount = AudioSingleLoopCount.normalize(preferences.singleLoopCount)
            // The buttons allow counts from 1 to 1000. At 1, decrease is disabled, and at 1000,
            // increase is disabled; the step size is left to AudioSingleLoopCount.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_5a8aba7e3755),
                valueText = audioSingleLoopCountValue(loopCount),
                canDecrease = loopCount > 1,
                canIncrease = loopCount < 1000,
                onDecrease = {
                    onPreferencesChange(
                        preferences.copy(
                            singleLoopCount = AudioSingleLoopCount.decrease(loopCount),
                        ),
                    )
                },
                onIncrease = {
                    onPreferencesChange(
                        preferences.copy(
                            singleLoopCount = AudioSingleLoopCount.increase(loopCount),
                        ),
                    )
                },
            )
            YypSettingsDivider()
            // The interval moves in 0.5-second steps. Decrease is enabled while it is above 0 and
            // increase while it is below 5. For example, from 4.5 one increase gives 5.0, which
            // then disables the increase button.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_de1118c8a435),
                valueText = AppStrings.get(
                    R.string.media_10d1e25d2c04,
                    preferences.loopIntervalSeconds,
                ),
                canDecrease = preferences.loopIntervalSeconds > 0f,
                canIncrease = preferences.loopIntervalSeconds < 5f,
                onDecrease = {
                    onPreferencesChange(
                        preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds - 0.5f),
                    )
                },
                onIncrease = {
                    onPreferencesChange(
                        preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds + 0.5f),
                    )
                },
            )
        }
    }
}
