/*
 * Builds the Compose screens for an audio content detail page: an empty, loading or error state, a
 * single-column reading layout, and a two-pane expanded layout that only renders the Standard
 * style. Both detail layouts first derive an AudioSubtitleVisibility with visibilityFor. They then
 * hand it to audioContentSubtitleItems, which emits one item per paragraph as either a poetry
 * paragraph or a subtitle card. The caller owns the LazyListState and the active paragraph,
 * sentence and word values, so these layouts only render that state and report clicks back through
 * the callbacks. Smaller helpers choose the preference scope, navigation title, playback status
 * text and page background from the presentation style.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.features.common.MediaListMetaChipItem
import top.solriza.yyp.features.common.MediaListMetaChipKind
import top.solriza.yyp.features.common.MediaListMetaLabels

const val AudioSentenceBoundaryCheckIntervalMilliseconds = 60L
/**
 * Height of blank space added after the last content, either as a spacer item or as bottom content
 * padding, so the final rows can be scrolled 144.dp above the bottom edge of each list.
 */
val AudioPlayerContentBottomSpacer = 144.dp

/**
 * Shows exactly one item, chosen by priority: spinner while loading, else the error panel with
 * retry when errorText has non-whitespace content, else the generic empty-state panel.
 */
@Composable
fun AudioContentEmptyOrLoadingContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    loading: Boolean,
    errorText: String,
    onRetry: () -> Unit
) {
    // The compact width class is capped at 760.dp, and every larger class at 980.dp.
    val maxWidth = 760.dp
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .yypReadableWidth(adaptiveInfo = adaptiveInfo, compactMaxWidth = maxWidth, mediumMaxWidth = 980.dp, expandedMaxWidth = 980.dp, largeMaxWidth = 980.dp),
        contentPadding = PaddingValues(horizontal = adaptiveInfo.resolvedHorizontalPadding(18.dp), vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Loading wins over an error, so a non-blank errorText stays hidden until loading is
        // false.
        if (loading) {
            item {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        } else if (errorText.isNotBlank()) {
            item {
                AudioContentErrorPanel(errorText = errorText, onRetry = onRetry)
            }
        } else {
            item {
                AudioContentStatePanel(text = AppStrings.get(R.string.media_39f226ac1cb1))
            }
        }
    }
}

/**
 * Puts the header, the optional VIP card, the subtitle paragraphs and a trailing spacer in one
 * scrolling list driven by the caller's listState.
 */
@Composable
fun AudioContentSingleColumnDetailContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    detail: AudioContentDetail,
    paragraphs: List<AudioSubtitleParagraph>,
    presentationStyle: AudioContentDetailPresentationStyle,
    listState: LazyListState,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    preferences: AudioSubtitlePreferences,
    activeParagraphIndex: Int,
    activeSentencePlay: (Int) -> Boolean,
    activeWordId: String?,
    onRequireVip: () -> Unit,
    onParagraphLongClick: ((Int) -> Unit)?,
    onSentencePlayClick: ((Int) -> Unit)?,
    onWordClick: (AudioSubtitleWord) -> Unit
) {
    val isPoetry = presentationStyle == AudioContentDetailPresentationStyle.Poetry
    // Poetry uses a narrower cap (820.dp versus 1120.dp) on medium and larger windows, while
    // compact windows are always capped at 760.dp.
    val maxWidth = if (isPoetry) 820.dp else 1120.dp
    val pagePadding = adaptiveInfo.resolvedHorizontalPadding(18.dp)
    // Computed once here and shared, so the poetry header's pinyin and the paragraph items follow
    // the same visibility rules.
    val visibility = visibilityFor(detail, preferences, presentationStyle)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .yypReadableWidth(adaptiveInfo = adaptiveInfo, compactMaxWidth = 760.dp, mediumMaxWidth = maxWidth, expandedMaxWidth = maxWidth, largeMaxWidth = maxWidth),
        state = listState,
        contentPadding = PaddingValues(horizontal = pagePadding, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The header is always item 0, so in this list paragraph pIdx sits at listState index pIdx
        // + 1, or pIdx + 2 when the VIP card is present; scroll-to-paragraph code must add this
        // offset.
        item {
            if (isPoetry) {
                PoetryHeader(
                    presentation = PoetryPresentation.from(detail),
                    showPinyin = visibility.showPinyin,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme
                )
            } else {
                AudioDetailHeaderSection(detail = detail)
            }
        }
        // The VIP card only prompts the user; the paragraphs below are still emitted, and an empty
        // list then shows the VIP-specific empty message.
        if (detail.needVip) {
            item {
                AudioContentNeedVipCard(onOpenVip = onRequireVip)
            }
        }
        audioContentSubtitleItems(
            detail = detail,
            paragraphs = paragraphs,
            presentationStyle = presentationStyle,
            visibility = visibility,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            readingSizeSettings = readingSizeSettings,
            activeParagraphIndex = activeParagraphIndex,
            activeSentencePlay = activeSentencePlay,
            activeWordId = activeWordId,
            onParagraphLongClick = onParagraphLongClick,
            onSentencePlayClick = onSentencePlayClick,
            onWordClick = onWordClick
        )
        item { Spacer(modifier = Modifier.height(AudioPlayerContentBottomSpacer)) }
    }
}

/**
 * Splits the screen into a fixed 320.dp left column holding the header and VIP card and a weighted
 * right panel holding the subtitles. Only the right list uses listState, and the style is fixed to
 * Standard, so poetry content never reaches this layout.
 */
@Composable
fun AudioContentStandardExpandedDetailContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    detail: AudioContentDetail,
    paragraphs: List<AudioSubtitleParagraph>,
    listState: LazyListState,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    preferences: AudioSubtitlePreferences,
    activeParagraphIndex: Int,
    activeSentencePlay: (Int) -> Boolean,
    activeWordId: String?,
    onRequireVip: () -> Unit,
    onParagraphLongClick: ((Int) -> Unit)?,
    onSentencePlayClick: ((Int) -> Unit)?,
    onWordClick: (AudioSubtitleWord) -> Unit
) {
    // Visibility is derived with Standard rules here, so the poetry overrides in visibilityFor
    // never apply in this layout.
    val presentationStyle = AudioContentDetailPresentationStyle.Standard
    val visibility = visibilityFor(detail, preferences, presentationStyle)
    Row(
        modifier = Modifier
            .fillMaxSize()
            .yypReadableWidth(adaptiveInfo = adaptiveInfo, mediumMaxWidth = 1120.dp, expandedMaxWidth = 1120.dp, largeMaxWidth = 1120.dp)
            .padding(horizontal = adaptiveInfo.pageHorizontalPadding, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The left column keeps its own default scroll state and uses bottom content padding
        // instead of a spacer item, so it scrolls independently of the subtitle list.
        LazyColumn(
            modifier = Modifier
                .width(320.dp)
                .fillMaxHeight(),
            contentPadding = PaddingValues(bottom = AudioPlayerContentBottomSpacer),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                AudioDetailHeaderSection(detail = detail)
            }
            if (detail.needVip) {
                item {
                    AudioContentNeedVipCard(onOpenVip = onRequireVip)
                }
            }
        }
        Surface(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            shape = RoundedCornerShape(12.dp),
            color = audioSurface,
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, audioPanelBorder)
        ) {
            // Here subtitles start at item 0, so paragraph pIdx is listState index pIdx, unlike
            // the single-column layout.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                audioContentSubtitleItems(
                    detail = detail,
                    paragraphs = paragraphs,
                    presentationStyle = presentationStyle,
                    visibility = visibility,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    readingSizeSettings = readingSizeSettings,
                    activeParagraphIndex = activeParagraphIndex,
                    activeSentencePlay = activeSentencePlay,
                    activeWordId = activeWordId,
                    onParagraphLongClick = onParagraphLongClick,
                    onSentencePlayClick = onSentencePlayClick,
                    onWordClick = onWordClick
                )
                item { Spacer(modifier = Modifier.height(AudioPlayerContentBottomSpacer)) }
            }
        }
    }
}

/**
 * Adds the subtitle items to an existing LazyListScope. An empty paragraph list yields a single
 * state panel and returns early. Otherwise each paragraph becomes one item keyed by paragraph.id,
 * which must be unique across the list because LazyColumn rejects duplicate keys.
 */
fun LazyListScope.audioContentSubtitleItems(
    detail: AudioContentDetail,
    paragraphs: List<AudioSubtitleParagraph>,
    presentationStyle: AudioContentDetailPresentationStyle,
    visibility: AudioSubtitleVisibility,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    activeParagraphIndex: Int,
    activeSentencePlay: (Int) -> Boolean,
    activeWordId: String?,
    onParagraphLongClick: ((Int) -> Unit)?,
    onSentencePlayClick: ((Int) -> Unit)?,
    onWordClick: (AudioSubtitleWord) -> Unit
) {
    // With no paragraphs, a detail that needs VIP gets its own message rather than the generic
    // empty text shown by AudioContentEmptyOrLoadingContent.
    if (paragraphs.isEmpty()) {
        item {
            AudioContentStatePanel(
                text = if (detail.needVip) {
                    AppStrings.get(R.string.media_92903a142b30)
                } else {
                    AppStrings.get(R.string.media_39f226ac1cb1)
                }
            )
        }
        return
    }

    // activeSentencePlay is evaluated per paragraph with its index, and a paragraph is active only
    // when its index equals activeParagraphIndex; passing -1, for example, marks none active.
    itemsIndexed(paragraphs, key = { _, paragraph -> paragraph.id }) { pIdx, paragraph ->
        if (presentationStyle == AudioContentDetailPresentationStyle.Poetry) {
            PoetryParagraph(
                paragraph = paragraph,
                index = pIdx,
                active = pIdx == activeParagraphIndex,
                showPinyin = visibility.showPinyin,
                showTranslation = visibility.showSentenceTranslation,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                activeSentencePlay = activeSentencePlay(pIdx),
                activeWordId = activeWordId,
                onSentencePlayClick = onSentencePlayClick,
                onParagraphLongClick = onParagraphLongClick,
                onWordClick = onWordClick
            )
        } else {
            AudioSubtitleParagraphCard(
                paragraph = paragraph,
                index = pIdx,
                active = pIdx == activeParagraphIndex,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                visibility = visibility,
                onParagraphClick = onParagraphLongClick,
                activeSentencePlay = activeSentencePlay(pIdx),
                activeWordId = activeWordId,
                onSentencePlayClick = onSentencePlayClick,
                onWordClick = onWordClick
            )
        }
    }
}

/**
 * Picks a scope from the style alone, with no detail needed, unlike subtitlePreferenceScopeFor.
 */
fun defaultAudioSubtitlePreferenceScope(
    presentationStyle: AudioContentDetailPresentationStyle
): AudioSubtitlePreferencesScope {
    return when (presentationStyle) {
        AudioContentDetailPresentationStyle.Poetry -> AudioSubtitlePreferencesScope.poetry()
        AudioContentDetailPresentationStyle.Standard -> AudioSubtitlePreferencesScope.audioContent()
    }
}

/**
 * Poetry always maps to the shared poetry scope, while Standard uses whatever scope the detail
 * itself carries.
 */
fun subtitlePreferenceScopeFor(
    detail: AudioContentDetail,
    presentationStyle: AudioContentDetailPresentationStyle
): AudioSubtitlePreferencesScope {
    return when (presentationStyle) {
        AudioContentDetailPresentationStyle.Poetry -> AudioSubtitlePreferencesScope.poetry()
        AudioContentDetailPresentationStyle.Standard -> detail.subtitlePreferenceScope
    }
}

/**
 * Stacks the title, tags, subtitle and duration. The title falls back to a fixed string when
 * blank, and every other row is omitted when it has nothing to show.
 */
@Composable
fun AudioDetailHeaderSection(detail: AudioContentDetail) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = detail.title.ifBlank { AppStrings.get(R.string.media_58138b58fca0) },
            color = audioBrandText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        val tags = if (detail.showsDetailTags) {
            // Tags appear only when the detail allows them, and blank labels are dropped, so
            // labels "A", " ", "B" produce two chips, A and B.
            detail.tags.mapNotNull { it.label.takeIf(String::isNotBlank) }
        } else {
            emptyList()
        }
        if (tags.isNotEmpty()) {
            MediaListMetaLabels(items = tags.map { MediaListMetaChipItem(it, MediaListMetaChipKind.Tag) })
        }
        if (detail.subtitle.isNotBlank()) {
            Text(
                text = detail.subtitle,
                color = audioMutedText,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        if (detail.durationLabel.isNotBlank()) {
            Text(
                text = detail.durationLabel,
                color = audioMutedText,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Builds a one-line playback status from the loop and word-repeat counters. The paragraph-loop
 * case is checked first and takes precedence, the word-repeat case applies only when no loop is
 * active, and any other combination returns an empty string.
 */
fun audioPlaybackStatusLabel(
    loopParagraphIndex: Int,
    currentLoop: Int,
    totalLoops: Int,
    wordRepeatCurrent: Int,
    wordRepeatTotal: Int
): String = when {
    // Needs a real paragraph index (>= 0) and a positive loop total; the total is normalized first
    // so an infinite count selects the format that omits the total.
    loopParagraphIndex >= 0 && totalLoops > 0 -> {
        val normalizedTotal = AudioSingleLoopCount.normalize(totalLoops)
        // A currentLoop of 0 or below is shown as 1, so the label never reads loop 0.
        val current = currentLoop.coerceAtLeast(1)
        if (AudioSingleLoopCount.isInfinite(normalizedTotal)) {
            AppStrings.get(R.string.media_895bd42589f8, current)
        } else {
            AppStrings.get(R.string.media_6e01aabbe2e1, current, normalizedTotal)
        }
    }
    wordRepeatTotal > 0 && wordRepeatCurrent > 0 -> {
        // Current is clamped into 1..total, so current 5 with total 3 prints 3 of 3; current 0
        // skips this branch entirely.
        AppStrings.get(R.string.media_f659b8ffc8dc, wordRepeatCurrent.coerceIn(1, wordRepeatTotal), wordRepeatTotal)
    }
    else -> ""
}

fun visibilityFor(
    detail: AudioContentDetail,
    preferences: AudioSubtitlePreferences,
    presentationStyle: AudioContentDetailPresentationStyle
): AudioSubtitleVisibility {
    // Capability filtering is applied first. Poetry then overrides part of the result: word
    // translations are forced off, and sentence translation follows only the detail's capability,
    // ignoring the user preference. Pinyin still comes from the preferences.
    val visibility = preferences.visibility(detail.subtitleCapabilities)
    return if (presentationStyle == AudioContentDetailPresentationStyle.Poetry) {
        AudioSubtitleVisibility(
            showPinyin = visibility.showPinyin,
            showWordTranslation = false,
            showSentenceTranslation = detail.subtitleCapabilities.supportsSentenceTranslation
        )
    } else {
        visibility
    }
}

/**
 * Accepts a null detail, which falls straight to the style's fallback string. A blank derived
 * title is treated the same as a missing one.
 */
fun navigationTitle(
    detail: AudioContentDetail?,
    style: AudioContentDetailPresentationStyle
): String = if (style == AudioContentDetailPresentationStyle.Poetry) {
    detail?.let { PoetryPresentation.from(it).navigationTitle }
        ?.takeIf(String::isNotBlank)
        ?: AppStrings.get(R.string.media_51e3fdd4c2e2)
} else {
    detail?.standardNavigationTitle()?.takeIf(String::isNotBlank)
        ?: AppStrings.get(R.string.media_65ad1fce7512)
}

/**
 * Poetry pages use their own fixed light and dark colour pair, while Standard pages share the
 * audio page background.
 */
@Composable
fun pageBackground(
    style: AudioContentDetailPresentationStyle
): Color = when (style) {
    AudioContentDetailPresentationStyle.Poetry -> AppColors.dynamic(
        light = Color(0xFFF8F3EA),
        dark = Color(0xFF17110D)
    )
    AudioContentDetailPresentationStyle.Standard -> audioPageBackground
}

// Tries each category key for a known source title, then falls back to the category names.
fun AudioContentDetail.standardNavigationTitle(): String {
    // Checks candidates in order and returns the first one that has a known source title. The
    // category comes first, then the detail's own category slug and name, then the collection's.
    // Missing values become empty strings and are still looked up.
    listOf(
        category,
        categoryInfo?.slug.orEmpty(),
        categoryInfo?.name.orEmpty(),
        collection?.categoryInfo?.slug.orEmpty(),
        collection?.categoryInfo?.name.orEmpty()
    ).forEach { value ->
        sourceTitleForCategory(value)?.let { return it }
    }
    // When no candidate maps to a source title, the first non-blank category name is shown, and
    // the final fallback is the same string navigationTitle uses for Standard.
    return categoryInfo?.name?.takeIf(String::isNotBlank)
        ?: collection?.categoryInfo?.name?.takeIf(String::isNotBlank)
        ?: AppStrings.get(R.string.media_65ad1fce7512)
}
