/*
 * Builds the reusable pieces of the detail page: the bottom dock, the card text in four display
 * modes, titled section cards, vocabulary chips, the membership gate, and small loading, error,
 * empty and report rows. None of these composables keeps page state of its own. Each one draws
 * what its parameters say and passes every tap back through a lambda, so the screen that calls
 * them owns and changes all state. The dock reads playback flags directly from the audio
 * controller it is given. It then shows either the record panel, or the playback controls with the
 * action row beneath them. Every colour comes from the check-in palette properties, so light and
 * dark themes follow the app's shared colours.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenActiveStyle
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenView

/**
 * The bottom dock of the detail page. With the record panel open it shows the recorder; otherwise
 * the card's playback controls above a row with the record button and the history, favourite and
 * settings actions. The caller owns every state and handles every tap.
 */
@Composable
internal fun CheckinDock(
    detail: CheckinDetail,
    showRecordPanel: Boolean,
    recorder: CheckinRecorderController,
    isSubmitting: Boolean,
    recordMessage: String,
    recordTitle: String,
    isFavorite: Boolean,
    isFavoriteLoading: Boolean,
    audioController: CheckinAudioPlaybackController,
    isWordSequencePlaying: Boolean,
    onCloseRecordTap: () -> Unit,
    onRecordTap: () -> Unit,
    onRecordPlaybackTap: () -> Unit,
    onSubmitTap: () -> Unit,
    onOpenRecordPanelTap: () -> Unit,
    onHistoryTap: () -> Unit,
    onFavoriteTap: () -> Unit,
    onOriginalTap: () -> Unit,
    onSlowTap: () -> Unit,
    onWordSequenceTap: () -> Unit,
    onVideoTap: () -> Unit,
    onSettingsTap: () -> Unit,
    onSeek: (Long) -> Unit,
    modifier: Modifier,
    contentPadding: PaddingValues,
    shape: RoundedCornerShape,
    shadowElevation: Dp,
    contentMaxWidth: Dp,
    showUtilityActionLabels: Boolean,
    showTopSeparationShadow: Boolean
) {
    // The caller's shape and shadow elevation decide whether the dock floats as a rounded card or
    // sits flush against the screen edge. The background is always the check-in surface colour.
    Surface(
        modifier = modifier,
        shape = shape,
        color = checkinSurface,
        shadowElevation = shadowElevation
    ) {
        Column {
            // The divider is the only line between the scrolling content and the dock when that
            // flag is set. Without the flag, the dock relies on its shape and shadow to stand
            // apart.
            if (showTopSeparationShadow) {
                HorizontalDivider(color = checkinSeparator)
            }
            // The outer box fills the width and centres its content at the top. The inner column
            // stops at contentMaxWidth, so on wide screens the controls stay centred instead of
            // stretching from edge to edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(contentPadding),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    modifier = Modifier
                        .widthIn(max = contentMaxWidth)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Playing back the take is the recording source; the same controller plays the
                    // card, so its state only counts here while the source is Recording.
                    val isRecordingSource = audioController.source == CheckinPlaybackSource.Recording
                    // The two branches exclude each other. While the record panel is open, neither
                    // the card's playback controls nor the action row are drawn, so only the
                    // recorder can be used.
                    if (showRecordPanel) {
                        // The playback flags are masked with isRecordingSource. If the shared
                        // controller is playing the card or a submission, the panel's own play
                        // button does not show as playing or paused.
                        CheckinRecordPanel(
                            recorder = recorder,
                            isSubmitting = isSubmitting,
                            isPlaybackPlaying = isRecordingSource && audioController.isPlaying,
                            isPlaybackPaused = isRecordingSource && audioController.isPaused,
                            message = recordMessage,
                            onCloseTap = onCloseRecordTap,
                            onRecordTap = onRecordTap,
                            onPlaybackTap = onRecordPlaybackTap,
                            onSubmitTap = onSubmitTap
                        )
                    } else {
                        // Here the raw controller flags are passed unmasked, together with the
                        // current playbackSource. isEnabled is false for members-only cards, which
                        // disables their playback controls.
                        CheckinPlaybackControls(
                            detail = detail,
                            playbackSource = audioController.source,
                            isPlaying = audioController.isPlaying,
                            isPaused = audioController.isPaused,
                            isPreparing = audioController.isPreparing,
                            isWordSequencePlaying = isWordSequencePlaying,
                            positionMilliseconds = audioController.positionMilliseconds,
                            durationMilliseconds = audioController.durationMilliseconds,
                            errorMessage = audioController.errorMessage,
                            isEnabled = !detail.needVip,
                            allowsRecordingProgress = false,
                            onOriginalTap = onOriginalTap,
                            onSlowTap = onSlowTap,
                            onWordSequenceTap = onWordSequenceTap,
                            onVideoTap = onVideoTap,
                            onSeek = onSeek
                        )
                        // isEnabled reaches only the record button and the favourite button. The
                        // history and settings buttons are built without it, so they stay tappable
                        // on a members-only card.
                        CheckinDockActionRow(
                            recordTitle = recordTitle,
                            isFavorite = isFavorite,
                            isFavoriteLoading = isFavoriteLoading,
                            isEnabled = !detail.needVip,
                            showLabels = showUtilityActionLabels,
                            onOpenRecordPanelTap = onOpenRecordPanelTap,
                            onHistoryTap = onHistoryTap,
                            onFavoriteTap = onFavoriteTap,
                            onSettingsTap = onSettingsTap
                        )
                    }
                }
            }
        }
    }
}

/**
 * The record button takes the free width; the three utility actions are round icon buttons, or
 * labelled buttons where the dock is wide enough to name them.
 */
@Composable
private fun CheckinDockActionRow(
    recordTitle: String,
    isFavorite: Boolean,
    isFavoriteLoading: Boolean,
    isEnabled: Boolean,
    showLabels: Boolean,
    onOpenRecordPanelTap: () -> Unit,
    onHistoryTap: () -> Unit,
    onFavoriteTap: () -> Unit,
    onSettingsTap: () -> Unit
) {
    // The titles are resolved on every composition. The favourite title switches between two
    // strings with isFavorite, and the icon-only buttons reuse these titles as their content
    // descriptions.
    val historyTitle = AppStrings.get(R.string.checkin_dock_history)
    val favoriteTitle = AppStrings.get(if (isFavorite) R.string.checkin_dock_favorited else R.string.checkin_dock_favorite)
    val settingsTitle = AppStrings.get(R.string.checkin_dock_settings)
    val favoriteIcon = if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the record button all the row width that the utility buttons leave
        // over. This holds in both the labelled and the icon-only form.
        DockButton(
            title = recordTitle,
            icon = Icons.Rounded.Mic,
            modifier = Modifier.weight(1f),
            primary = true,
            enabled = isEnabled,
            onClick = onOpenRecordPanelTap
        )
        // showLabels picks between labelled buttons and round icon buttons for history, favourite
        // and settings. The handlers are the same in both forms.
        if (showLabels) {
            DockButton(title = historyTitle, icon = Icons.Rounded.History, onClick = onHistoryTap)
            // Favourite is disabled while a favourite request is in flight, so a second tap cannot
            // start an overlapping toggle. When favourited, its foreground takes the warning
            // colour; otherwise null leaves the colour to DockButton.
            DockButton(
                title = favoriteTitle,
                icon = favoriteIcon,
                enabled = isEnabled && !isFavoriteLoading,
                foreground = if (isFavorite) checkinWarning else null,
                onClick = onFavoriteTap
            )
            DockButton(title = settingsTitle, icon = Icons.Rounded.Settings, onClick = onSettingsTap)
        } else {
            DockIconButton(icon = Icons.Rounded.History, contentDescription = historyTitle, onClick = onHistoryTap)
            // The icon-only favourite button shows its favourited state through active rather than
            // through a foreground colour. It uses the same disabling rule as the labelled form.
            DockIconButton(
                icon = favoriteIcon,
                contentDescription = favoriteTitle,
                active = isFavorite,
                enabled = isEnabled && !isFavoriteLoading,
                onClick = onFavoriteTap
            )
            DockIconButton(icon = Icons.Rounded.Settings, contentDescription = settingsTitle, onClick = onSettingsTap)
        }
    }
}

/**
 * The card's text in the chosen display mode: ruby tokens (tap one to hear it), plain Cantonese,
 * jyutping alone, or the Mandarin translation.
 */
@Composable
internal fun CheckinReadingText(
    settings: CheckinDetailSettings,
    rubyLines: List<CheckinRubyLine>,
    overallTranslation: String,
    currentTokenId: String,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onTokenTap: (CheckinRubyToken) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each mode draws exactly one form of the text. Three modes walk rubyLines one line at a
        // time, while Mandarin shows only overallTranslation as a single text.
        when (settings.textDisplayMode) {
            CheckinTextDisplayMode.Annotated -> {
                // The typography is rebuilt only when the font size level or the pinyin ratio
                // level changes. Token highlight changes during word playback reuse the cached
                // value.
                val typography = remember(settings.readingFontSizeLevel, settings.pinyinRatioLevel) {
                    RubyReadingSizeSettings(settings.readingFontSizeLevel, settings.pinyinRatioLevel).typography()
                }
                // Each line gets its own FlowRow. Tokens wrap inside a line, but a new line always
                // begins a new row, spaced by the outer column's 12 dp.
                rubyLines.forEach { line ->
                    FlowRow(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each token's ruby data is rebuilt from its plain text and pronunciation
                        // in the chosen pinyin scheme. The token whose id equals currentTokenId
                        // gets the surface highlight, and a tap hands that token back.
                        line.tokens.forEach { token ->
                            RubyTokenView(
                                data = RubyTokenData.fromRaw(token.plainText, token.pronunciation, pinyinScheme),
                                modifier = Modifier.clickable { onTokenTap(token) },
                                isActive = token.id == currentTokenId,
                                activeStyle = RubyTokenActiveStyle.SURFACE,
                                displayStyle = displayStyle,
                                typography = typography
                            )
                        }
                    }
                }
            }

            // Cantonese mode shows only each line's plain characters, one Text per line, in the
            // larger title style.
            CheckinTextDisplayMode.Cantonese -> rubyLines.forEach { line ->
                Text(text = line.plainText, style = MaterialTheme.typography.titleLarge, color = checkinPrimaryText)
            }

            // Jyutping mode shows each line's pronunciation in the chosen scheme, with no
            // characters above it.
            CheckinTextDisplayMode.Jyutping -> rubyLines.forEach { line ->
                Text(text = line.pinyinText(pinyinScheme), style = MaterialTheme.typography.titleMedium, color = checkinPrimaryText)
            }

            // A blank translation falls back to a fixed localised string, so the Mandarin view
            // never draws an empty text.
            CheckinTextDisplayMode.Mandarin -> Text(
                text = overallTranslation.ifBlank { AppStrings.get(R.string.media_27fe60b756eb) },
                style = MaterialTheme.typography.titleMedium,
                color = checkinPrimaryText
            )
        }
    }
}

/** A titled surface for one part of the card (text, translation, vocabulary). */
@Composable
internal fun CheckinSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // This is the same card as the compact one, but with 16 dp of padding instead of the compact
    // 14 dp default.
    CheckinCompactSectionCard(title = title, modifier = modifier, contentPadding = 16.dp, content = content)
}

/**
 * Draws the bordered, 16 dp rounded surface that both section cards share. The title sits in
 * secondary text above the caller's content, inside a Column that spaces its children 10 dp apart
 * and gives the content its ColumnScope.
 */
@Composable
internal fun CheckinCompactSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    contentPadding: Dp = 14.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(text = title, style = MaterialTheme.typography.titleSmall, color = checkinSecondaryText)
            content()
        }
    }
}

/** The card's note (its source or a hint), quiet and set to the end, as in the wide layout. */
@Composable
internal fun CheckinCompactNoticeHint(notice: String) {
    Text(
        text = notice,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = checkinTertiaryText,
        textAlign = TextAlign.End
    )
}

/** The card's vocabulary as chips; a tap opens that word. */
@Composable
internal fun CheckinVocabularyFlow(
    vocabularies: List<CheckinVocabulary>,
    onVocabularyTap: (CheckinVocabulary) -> Unit
) {
    // The chips wrap onto as many rows as the width needs, 8 dp apart in both directions.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each chip is a clickable pill, with corners at 50 percent of its size, that hands its
        // own vocabulary back. What a tap does is decided entirely by onVocabularyTap.
        vocabularies.forEach { vocabulary ->
            Surface(
                onClick = { onVocabularyTap(vocabulary) },
                shape = RoundedCornerShape(50),
                color = checkinBrandWash
            ) {
                Text(
                    text = vocabulary.name,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
                    color = checkinBrand,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}

/** Shown instead of a members-only card's content; the button leads to the membership page. */
@Composable
internal fun CheckinVipGate(onOpenVip: () -> Unit) {
    // The gate reuses the section cards' surface, border and corner radius, with 24 dp of space
    // above it and centred content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        shape = RoundedCornerShape(16.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = AppStrings.get(R.string.checkin_vip_gate_message),
                color = checkinSecondaryText,
                textAlign = TextAlign.Center
            )
            Button(onClick = onOpenVip, content = buttonLabel)
        }
    }
}

/**
 * Centres a brand-coloured spinner in whatever area the caller's modifier gives it.
 */
@Composable
internal fun MaterialLoadingPlaceholder(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = checkinBrand)
    }
}

/**
 * The message is drawn in the theme's error colour above a retry button. The button only calls
 * onRetry; starting the load again is left to the caller.
 */
@Composable
internal fun ErrorBlock(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        OutlinedButton(onClick = onRetry, content = detailOutlinedButtonLabel)
    }
}

/**
 * A full-width spinner with a caption beneath it, for a whole section that has nothing to show
 * yet.
 */
@Composable
internal fun LoadingBlock(text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = checkinBrand)
        Text(text = text, color = checkinSecondaryText, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A one-line spinner and text, for loading rows inside lists. */
@Composable
internal fun LoadingRow(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spinner is 18 dp with a 2 dp stroke, so the row stays about one text line high
        // inside a list.
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = checkinBrand)
        Spacer(Modifier.width(10.dp))
        Text(text = text, color = checkinSecondaryText, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Centred secondary text, used for a list that loaded successfully but has no items.
 */
@Composable
internal fun CheckinEmptyText(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        color = checkinSecondaryText,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
}

/** The content of a submission's report button: a flag and its word. */
@Composable
internal fun RowScope.ReportFlag() {
    // The icon has no content description because the text next to it already names the action.
    Icon(
        imageVector = Icons.Outlined.Flag,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = checkinTertiaryText
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = AppStrings.get(R.string.checkin_report),
        color = checkinTertiaryText,
        style = MaterialTheme.typography.bodyMedium
    )
}
