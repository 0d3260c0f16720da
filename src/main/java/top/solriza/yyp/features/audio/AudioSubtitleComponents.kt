/*
 * Renders subtitle paragraphs as a tappable reading view, nesting paragraph cards, segment blocks,
 * word views and punctuation. The article view hands each paragraph its list index. Each card
 * turns that index into click, long-press and sentence-play callbacks and passes visibility flags
 * and typography inputs down the chain. When a segment has an annotation and word translation is
 * visible, the annotated layout draws the first word's leading punctuation and the last word's
 * trailing punctuation outside the annotation span, so the inner content is told to skip them.
 * Every block computes its typography from the title, compact and reading-size inputs, and colors
 * come from composable getters.
 */
package top.solriza.yyp.features.audio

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
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.common.MediaSubtitleAnnotatedSegmentLayout
import top.solriza.yyp.features.common.mediaSubtitleTokenMinWidth
import top.solriza.yyp.features.common.mediaSubtitleWordGesture

/**
 * Active state is chosen by list position. A paragraph is highlighted when its index equals
 * activeParagraphIndex, and its play button shows pause when the index equals
 * activeSentencePlayParagraphIndex. The default -1 matches no index, so nothing is active. The
 * default visibility is built from showPinyin, so showPinyin only has an effect when no visibility
 * is passed; an explicit visibility's own showPinyin wins.
 */
@Composable
fun AudioSubtitleArticleView(
    paragraphs: List<AudioSubtitleParagraph>,
    showPinyin: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    showsActiveBackground: Boolean = true,
    activeParagraphIndex: Int = -1,
    visibility: AudioSubtitleVisibility = AudioSubtitleVisibility(
        showPinyin = showPinyin,
        showSentenceTranslation = true,
        showWordTranslation = true
    ),
    onParagraphClick: ((Int) -> Unit)? = null,
    onParagraphLongClick: ((Int) -> Unit)? = null,
    activeSentencePlayParagraphIndex: Int = -1,
    activeWordId: String? = null,
    onSentencePlayClick: ((Int) -> Unit)? = null,
    onWordClick: ((AudioSubtitleWord) -> Unit)? = null,
    activeTokenHighlights: Boolean = false
) {
    // An empty list shows the state panel with a localized message and returns early, so no Column
    // is emitted.
    if (paragraphs.isEmpty()) {
        AudioContentStatePanel(AppStrings.get(R.string.media_a8c37aea0b03))
        return
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 12.dp)
    ) {
        // Every callback below reports this forEachIndexed position, so callers must resolve
        // indices against the same list they passed in.
        paragraphs.forEachIndexed { index, paragraph ->
            AudioSubtitleParagraphCard(
                paragraph = paragraph,
                index = index,
                active = index == activeParagraphIndex,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                compact = compact,
                showsActiveBackground = showsActiveBackground,
                visibility = visibility,
                onParagraphClick = onParagraphClick,
                onParagraphLongClick = onParagraphLongClick,
                activeSentencePlay = activeSentencePlayParagraphIndex == index,
                activeWordId = activeWordId,
                onSentencePlayClick = onSentencePlayClick,
                onWordClick = onWordClick,
                activeTokenHighlights = activeTokenHighlights
            )
        }
    }
}

/**
 * Draws one paragraph as two lines that share one gesture modifier: a flowing row made of an
 * optional play button plus the segments, then an optional sentence translation.
 */
@Composable
fun AudioSubtitleParagraphCard(
    paragraph: AudioSubtitleParagraph,
    index: Int,
    active: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    compact: Boolean = false,
    showsActiveBackground: Boolean = true,
    visibility: AudioSubtitleVisibility,
    onParagraphClick: ((Int) -> Unit)? = null,
    onParagraphLongClick: ((Int) -> Unit)? = null,
    activeSentencePlay: Boolean = false,
    activeWordId: String? = null,
    onSentencePlayClick: ((Int) -> Unit)? = null,
    onWordClick: ((AudioSubtitleWord) -> Unit)? = null,
    activeTokenHighlights: Boolean = false
) {
    // Either field being "title" is enough. Titles are centered, drawn bold and use the meta
    // typography unless compact is set.
    val isTitle = paragraph.lineType == "title" || paragraph.metaType == "title"
    // Word long-presses are forwarded to the paragraph long-press with this card's index, so word
    // views never need the index. This stays null when there is no paragraph long-press listener.
    val onWordLongClick = onParagraphLongClick?.let { listener -> { listener(index) } }
    // Built once and applied to both the segment row and the translation text, so tapping either
    // line behaves the same. With only a click listener it is a plain clickable. With a long-press
    // listener, the tap detector also calls onParagraphClick on tap.
    val lineModifier = Modifier.fillMaxWidth()
        .then(if (onParagraphClick == null) Modifier else Modifier.clickable { onParagraphClick(index) })
        .then(
            if (onParagraphLongClick == null) Modifier else Modifier.pointerInput(
                index,
                onParagraphClick,
                onParagraphLongClick
            ) {
                // The pointerInput keys are the index and the listeners, so the detector restarts
                // with the current values when any changes rather than keeping a stale one.
                detectTapGestures(
                    onTap = { onParagraphClick?.invoke(index) },
                    onLongPress = { onParagraphLongClick(index) }
                )
            }
        )
    // The highlight needs both showsActiveBackground and active; otherwise the background is
    // transparent, so layout and padding stay the same whether or not the card is active.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(if (showsActiveBackground && active) audioSubtitleActiveBackground else Color.Transparent)
            .padding(vertical = if (compact) 2.dp else 8.dp),
        verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else 6.dp)
    ) {
        // Title lines are centered with no gap between items. Other lines use 1dp gaps when
        // compact and 10dp otherwise.
        FlowRow(
            modifier = lineModifier,
            horizontalArrangement = if (isTitle) {
                Arrangement.Center
            } else {
                Arrangement.spacedBy(if (compact) 1.dp else 10.dp)
            },
            verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 10.dp)
        ) {
            // The play button needs both a sentence callback and a paragraph with a playback
            // range. It is centered vertically, while the word rows are bottom-aligned.
            if (onSentencePlayClick != null && paragraph.hasPlaybackRange) {
                AudioSentencePlayButton(
                    active = activeSentencePlay,
                    onClick = { onSentencePlayClick(index) },
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
            }
            // Highlighting every token in the paragraph requires both an active paragraph and
            // activeTokenHighlights. A single word can still light up through activeWordId.
            paragraph.segments.forEach { segment ->
                AudioSubtitleSegmentBlock(
                    segment = segment,
                    isTitle = isTitle,
                    active = active && activeTokenHighlights,
                    activeWordId = activeWordId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    readingSizeSettings = readingSizeSettings,
                    compact = compact,
                    visibility = visibility,
                    onWordClick = onWordClick,
                    onWordLongClick = onWordLongClick
                )
            }
        }
        // A blank translation, whether empty or whitespace only, hides the line even when sentence
        // translation is switched on.
        if (visibility.showSentenceTranslation && paragraph.translation.isNotBlank()) {
            Text(
                text = paragraph.translation,
                modifier = lineModifier,
                color = audioMutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Gives a 48dp touch target around a 34dp icon. When active it shows the pause icon with its
 * description, otherwise the play icon with its own.
 */
@Composable
private fun AudioSentencePlayButton(
    active: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(48.dp)
    ) {
        Icon(
            imageVector = if (active) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
            contentDescription = if (active) AppStrings.get(R.string.media_83ff643d6ed7) else AppStrings.get(R.string.media_e9578b326d2d),
            modifier = Modifier.size(34.dp),
            tint = audioSentencePlayTint
        )
    }
}

/**
 * Chooses between plain content and the annotated layout. For example, with word translation on,
 * an annotationText of "x" goes to the annotated layout, while "  " falls through to plain
 * content.
 */
@Composable
private fun AudioSubtitleSegmentBlock(
    segment: AudioSubtitleSegment,
    isTitle: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    compact: Boolean,
    visibility: AudioSubtitleVisibility,
    onWordClick: ((AudioSubtitleWord) -> Unit)?,
    onWordLongClick: (() -> Unit)?
) {
    // This typography is used only for the outer punctuation given to the annotated layout; the
    // content computes its own from the same three inputs.
    val typography = audioSubtitleTypography(
        isTitle = isTitle,
        readingSizeSettings = readingSizeSettings,
        compact = compact
    )
    if (!visibility.showWordTranslation || segment.annotationText.isBlank()) {
        AudioSubtitleSegmentContent(
            segment = segment,
            isTitle = isTitle,
            active = active,
            activeWordId = activeWordId,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            readingSizeSettings = readingSizeSettings,
            compact = compact,
            showPinyin = visibility.showPinyin,
            onWordClick = onWordClick,
            onWordLongClick = onWordLongClick
        )
        return
    }
    // The layout places the first word's leading and last word's trailing punctuation outside the
    // annotation span, and the content receives excludesOuterPunctuation = true so those marks are
    // not drawn twice. Blank punctuation produces no composable in either slot.
    MediaSubtitleAnnotatedSegmentLayout(
        annotationText = segment.annotationText,
        annotationTextColor = audioSubtitleAnnotationText,
        annotationDividerColor = audioSubtitleAnnotationDivider,
        dividerOffset = 2.dp,
        dividerHorizontalInset = 3.dp,
        annotationSpacing = 2.dp,
        leadingPunctuation = {
            segment.words.firstOrNull()?.leadingPunctuation
                ?.takeIf(String::isNotBlank)
                ?.let { AudioPunctuation(punctuation = it, isTitle = isTitle, typography = typography) }
        },
        content = {
            AudioSubtitleSegmentContent(
                segment = segment,
                isTitle = isTitle,
                active = active,
                activeWordId = activeWordId,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                compact = compact,
                showPinyin = visibility.showPinyin,
                excludesOuterPunctuation = true,
                onWordClick = onWordClick,
                onWordLongClick = onWordLongClick
            )
        },
        trailingPunctuation = {
            segment.words.lastOrNull()?.trailingPunctuation
                ?.takeIf(String::isNotBlank)
                ?.let { AudioPunctuation(punctuation = it, isTitle = isTitle, typography = typography) }
        }
    )
}

/**
 * A segment without words becomes a single Text of segment.text. Otherwise its words sit in a
 * bottom-aligned row, so ruby tokens and plain punctuation share a bottom edge.
 */
@Composable
private fun AudioSubtitleSegmentContent(
    segment: AudioSubtitleSegment,
    isTitle: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    compact: Boolean,
    showPinyin: Boolean,
    excludesOuterPunctuation: Boolean = false,
    onWordClick: ((AudioSubtitleWord) -> Unit)? = null,
    onWordLongClick: (() -> Unit)? = null
) {
    val typography = audioSubtitleTypography(
        isTitle = isTitle,
        readingSizeSettings = readingSizeSettings,
        compact = compact
    )
    if (segment.words.isEmpty()) {
        // The line height uses textLineHeight when it is positive, otherwise 1.12 × font size. For
        // example, font size 20 with line height 0 gives 22.4sp before yypScaledText scales it.
        Text(
            text = segment.text,
            color = audioBrandText,
            fontSize = yypScaledText(typography.textFontSize.sp),
            fontWeight = if (isTitle) FontWeight.Bold else FontWeight.Medium,
            textAlign = if (isTitle) TextAlign.Center else TextAlign.Start,
            lineHeight = yypScaledText(
                typography.textLineHeight.takeIf { it > 0f }?.sp ?: (typography.textFontSize * 1.12f).sp
            )
        )
    } else {
        Row(verticalAlignment = Alignment.Bottom) {
            // Excluding outer punctuation hides only the first word's leading mark and the last
            // word's trailing mark. With three words (indices 0–2), word 0 hides its leading mark,
            // word 2 hides its trailing mark and word 1 shows both. A single word hides both.
            segment.words.forEachIndexed { wordIndex, word ->
                AudioSubtitleWordView(
                    word = word,
                    isTitle = isTitle,
                    active = active,
                    activeWordId = activeWordId,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    typography = typography,
                    showPinyin = showPinyin,
                    showsLeadingPunctuation = !excludesOuterPunctuation || wordIndex > 0,
                    showsTrailingPunctuation = !excludesOuterPunctuation ||
                            wordIndex < segment.words.lastIndex,
                    onWordClick = onWordClick,
                    onWordLongClick = onWordLongClick
                )
            }
        }
    }
}

@Composable
private fun AudioSubtitleWordView(
    word: AudioSubtitleWord,
    isTitle: Boolean,
    active: Boolean,
    activeWordId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    typography: top.solriza.yyp.core.ruby.RubyTokenTypography,
    showPinyin: Boolean,
    showsLeadingPunctuation: Boolean = true,
    showsTrailingPunctuation: Boolean = true,
    onWordClick: ((AudioSubtitleWord) -> Unit)? = null,
    onWordLongClick: (() -> Unit)? = null
) {
    // A word is shown active when its id matches activeWordId or when the whole segment was passed
    // as active.
    val activeToken = activeWordId == word.id || active
    // A tap handler exists only when the word has a non-blank primary pinyin; otherwise a null
    // onClick is passed. The long press is forwarded either way.
    val wordClick = onWordClick
        ?.takeIf { word.primaryPinyin.isNotBlank() }
        ?.let { callback -> { callback(word) } }
    // Keyed by word.id, so the gesture handling is tied to the specific word shown.
    Row(
        modifier = Modifier.mediaSubtitleWordGesture(
            key = word.id,
            onClick = wordClick,
            onLongClick = onWordLongClick
        ),
        verticalAlignment = Alignment.Bottom
    ) {
        if (showsLeadingPunctuation && word.leadingPunctuation.isNotBlank()) {
            AudioPunctuation(
                punctuation = word.leadingPunctuation,
                isTitle = isTitle,
                typography = typography
            )
        }
        // Blank text produces no ruby token, so a punctuation-only word renders just its
        // punctuation.
        if (word.text.isNotBlank()) {
            // The base is the typography's min width rounded to an Int. The computed width is put
            // into the typography copy and also passed as tokenMinWidth, so RubyTokenView receives
            // it through both routes.
            val tokenMinWidth = mediaSubtitleTokenMinWidth(
                text = word.text,
                base = typography.tokenMinWidth.roundToInt()
            )
            // The data is built from the raw text and pinyin with the chosen scheme. Active tokens
            // use the TEXT_ONLY style, and the pinyin area follows the showPinyin flag.
            RubyTokenView(
                data = RubyTokenData.fromRaw(word.text, word.pinyin, pinyinScheme),
                isActive = activeToken,
                activeStyle = RubyTokenActiveStyle.TEXT_ONLY,
                showPinyinArea = showPinyin,
                displayStyle = displayStyle,
                typography = typography.with(tokenMinWidth = tokenMinWidth.value),
                tokenMinWidth = if (isTitle) tokenMinWidth else tokenMinWidth
            )
        }
        if (showsTrailingPunctuation && word.trailingPunctuation.isNotBlank()) {
            AudioPunctuation(
                punctuation = word.trailingPunctuation,
                isTitle = isTitle,
                typography = typography
            )
        }
    }
}

/**
 * Uses the same scaled font size as the word text, bold only in titles, so punctuation lines up
 * with neighboring tokens.
 */
@Composable
private fun AudioPunctuation(
    punctuation: String,
    isTitle: Boolean,
    typography: top.solriza.yyp.core.ruby.RubyTokenTypography
) {
    Text(
        text = punctuation,
        color = audioBrandText,
        fontSize = yypScaledText(typography.textFontSize.sp),
        fontWeight = if (isTitle) FontWeight.Bold else FontWeight.Normal
    )
}

/**
 * Compact is checked before title, so a compact title gets subtitleCompact rather than
 * subtitleMeta. The chosen base is then passed through readingSizeSettings.typography, which
 * applies the reading-size settings to it.
 */
private fun audioSubtitleTypography(
    isTitle: Boolean,
    readingSizeSettings: RubyReadingSizeSettings,
    compact: Boolean = false
): RubyTokenTypography =
    readingSizeSettings.typography(
        when {
            compact -> RubyTokenTypography.subtitleCompact
            isTitle -> RubyTokenTypography.subtitleMeta
            else -> RubyTokenTypography.subtitleStandard
        }
    )

/**
 * Each color getter is composable, so it is read during composition and passes two fixed colors to
 * AppColors.dynamic.
 */
private val audioSubtitleActiveBackground: Color
    @Composable get() = AppColors.dynamic(Color(0x0A315EDE), Color(0x2E2F5D9E))

private val audioSubtitleAnnotationText: Color
    @Composable get() = AppColors.dynamic(Color(0xFF0E8AAE), Color(0xFF73D3EA))

private val audioSubtitleAnnotationDivider: Color
    @Composable get() = AppColors.dynamic(Color(0xFFA6D9D1), Color(0x6646D2C4))

private val audioSentencePlayTint: Color
    @Composable get() = AppColors.dynamic(Color(0xFF7C6354), Color(0xFFE4B691))
