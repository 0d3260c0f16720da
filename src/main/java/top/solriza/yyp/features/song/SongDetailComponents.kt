/*
 * Composables for a song detail screen: a centered status card, one lyric line drawn as a wrapping
 * row of ruby-annotated tokens, a footer with four action buttons, and a bottom sheet for playback
 * settings. None of them holds state of its own. The caller passes in current values such as the
 * active line and token, the playback flags and a SongPlaybackSettings, and it gets every user
 * action back through a callback. The settings sheet reports each edit as a new settings copy that
 * has been run through normalized(). The caller must store that copy and pass it back in before
 * the sheet shows the change. The private colors at the end are shared by the footer, the lyric
 * row and the long-press hint.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenActiveStyle
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSegmentedControl
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/**
 * Centered card with up to four parts: an optional spinner, the title, an optional message and an
 * optional action button. Each optional part appears only when its own inputs call for it, so
 * calling it with just a title gives a bare title card.
 */
@Composable
fun SongDetailState(
    title: String,
    message: String = "",
    actionText: String = "",
    showProgress: Boolean = false,
    onAction: (() -> Unit)? = null,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            shape = RoundedCornerShape(16.dp),
            color = SongPanelColor,
            tonalElevation = 1.dp,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The spinner sits above the title and appears only when showProgress is set.
                if (showProgress) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                }
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // isNotBlank means both the default empty message and a whitespace-only message
                // are hidden rather than leaving a blank gap.
                if (message.isNotBlank()) {
                    Text(
                        text = message,
                        color = SongSecondaryText,
                        textAlign = TextAlign.Center,
                    )
                }
                // The button needs both a non-blank label and a callback. With the defaults, or
                // with only one of the two supplied, no button is shown.
                if (actionText.isNotBlank() && onAction != null) {
                    TextButton(onClick = onAction) {
                        Text(actionText)
                    }
                }
            }
        }
    }
}

/**
 * Shows one lyric line as a FlowRow of tokens that wraps across rows, optionally led by a play
 * button. locked dims the tokens and disables token taps. The line callback is not disabled by
 * locked, so the play button, or the long press when the button is hidden, still calls onLineTap.
 */
@Composable
fun SongLyricLineRow(
    modifier: Modifier = Modifier,
    line: SongLyricLine,
    locked: Boolean,
    showPlayButton: Boolean,
    activeLine: Int,
    activeToken: Int,
    isPlaying: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    typography: RubyTokenTypography = RubyTokenTypography.lyricReading,
    onLineTap: () -> Unit,
    onTokenTap: (SongLyricToken) -> Unit,
) {
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
            // Without a play button the whole line is played by long press; a plain tap does nothing.
            .combinedClickable(
                enabled = !showPlayButton,
                onLongClick = onLineTap,
                onClick = {},
            ),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The play button and the long-press gesture are mutually exclusive. combinedClickable is
        // enabled only when this button is absent.
        if (showPlayButton) {
            IconButton(
                onClick = onLineTap,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 6.dp),
            ) {
                // Icon precedence: lock first, then pause, then play. Pause needs this line to be
                // the active one and playback to be running. For example, with activeLine 3,
                // line.row 3 and isPlaying true the pause icon shows; with isPlaying false the
                // outlined play icon shows. The lock icon is drawn smaller (24dp against 34dp) and
                // gets its own tint.
                Icon(
                    imageVector = when {
                        locked -> Icons.Filled.Lock
                        activeLine == line.row && isPlaying -> Icons.Filled.PauseCircle
                        else -> Icons.Outlined.PlayCircle
                    },
                    contentDescription = AppStrings.get(
                        if (locked) R.string.media_e5804185d281 else R.string.media_e9578b326d2d,
                    ),
                    tint = if (locked) Color(0xFFF59E0B) else SongLinePlayColor,
                    modifier = Modifier.size(if (locked) 24.dp else 34.dp),
                )
            }
        }
        // Each token gets its own Box so the locked alpha applies per token, and a transparent
        // Surface so it is tappable. The Surface's enabled flag blocks onTokenTap while locked.
        line.tokens.forEach { token ->
            Box(
                modifier = Modifier.alpha(if (locked) 0.62f else 1f),
            ) {
                Surface(
                    onClick = { onTokenTap(token) },
                    enabled = !locked,
                    color = Color.Transparent,
                ) {
                    // Token data is rebuilt from the raw text and pinyin with the chosen scheme on
                    // each recomposition. A token is highlighted only when activeLine equals
                    // token.row and activeToken equals token.col. The check uses the token's own
                    // row, not line.row. For example, activeLine 2 with activeToken 5 highlights
                    // only the token at row 2, column 5.
                    RubyTokenView(
                        data = RubyTokenData.fromRaw(
                            text = token.text,
                            rawPinyin = token.pinyin,
                            pinyinScheme = pinyinScheme,
                        ),
                        isActive = activeLine == token.row && activeToken == token.col,
                        activeStyle = RubyTokenActiveStyle.TEXT_ONLY,
                        displayStyle = displayStyle,
                        typography = typography,
                    )
                }
            }
        }
    }
}

/**
 * Footer bar with four buttons of equal weight: favorite, settings, play and stop. Each label is
 * chosen from the state flags, and each button forwards to its callback.
 */
@Composable
fun SongDetailFooter(
    isFavorite: Boolean,
    favoriteLoading: Boolean,
    isPlaying: Boolean,
    isPreparing: Boolean,
    onFavorite: () -> Unit,
    onSettings: () -> Unit,
    onPlay: () -> Unit,
    onStop: () -> Unit,
) {
    Surface(
        color = SongFooterBackground,
        tonalElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottomDockContentPadding(horizontal = 10.dp, top = 12.dp, bottom = 12.dp)),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While favoriteLoading is set, the loading label takes priority and the button is
            // disabled, which blocks repeated taps. The icon and the active color still follow
            // isFavorite, so a favorited song keeps its filled heart during loading.
            SongFooterButton(
                icon = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                title = AppStrings.get(
                    when {
                        favoriteLoading -> R.string.media_fcb979ef0b91
                        isFavorite -> R.string.media_2d2cdabf29b8
                        else -> R.string.media_d07cee786ae5
                    },
                ),
                active = isFavorite,
                enabled = !favoriteLoading,
                onClick = onFavorite,
                modifier = Modifier.weight(1f),
            )
            SongFooterButton(
                icon = Icons.Filled.Tune,
                title = AppStrings.get(R.string.media_7debf9cb0372),
                onClick = onSettings,
                modifier = Modifier.weight(1f),
            )
            // The play icon shows only when the song is neither playing nor preparing; otherwise
            // the pause icon shows. Label priority is playing, then preparing, then idle. onPlay
            // fires in every state, so the caller decides whether a tap starts or pauses playback.
            SongFooterButton(
                icon = if (!isPlaying && !isPreparing) Icons.Filled.PlayCircle else Icons.Filled.PauseCircle,
                title = AppStrings.get(
                    when {
                        isPlaying -> R.string.media_130448bce675
                        isPreparing -> R.string.media_cc3ce6dfcb66
                        else -> R.string.media_21925350deba
                    },
                ),
                onClick = onPlay,
                modifier = Modifier.weight(1f),
            )
            // Stop has no enabled or active input, so it is always tappable and always drawn in
            // the inactive color.
            SongFooterButton(
                icon = Icons.Filled.Stop,
                title = AppStrings.get(R.string.media_a17f70a8d3d6),
                onClick = onStop,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Icon stacked over a one-line label, both tinted by active. The label also serves as the icon's
 * contentDescription. clickable comes before padding, so the padded area is part of the touch
 * target, and enabled = false simply ignores taps.
 */
@Composable
private fun SongFooterButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    title: String,
    active: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = title,
            tint = if (active) SongFooterActive else SongFooterInactive,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = title,
            color = if (active) SongFooterActive else SongFooterInactive,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

/**
 * Each control copies the current settings with one field changed, calls normalized() on the copy,
 * and hands it to onSettingsChange. The sheet keeps no draft, so if the caller does not pass the
 * new settings back, the control snaps back to the old value.
 */
@Composable
fun SongPlaybackSettingsSheet(
    settings: SongPlaybackSettings,
    syntheticSpeechEnabled: Boolean,
    onSettingsChange: (SongPlaybackSettings) -> Unit,
    onDismiss: () -> Unit,
) {
    YypSettingsSheet(
        title = AppStrings.get(R.string.media_436ba9f09332),
        maxHeight = 560.dp,
        onDismiss = onDismiss,
    ) {
        // The pronunciation mode picker is shown only when synthetic speech is enabled. Otherwise
        // the mode cannot be changed from this sheet.
        if (syntheticSpeechEnabled) {
            YypSettingsSection(title = AppStrings.get(R.string.media_b13adcce5b2d)) {
                YypSettingsSegmentedControl(
                    items = SongPronunciationPlaybackMode.entries,
                    selectedItem = settings.pronunciationMode,
                    itemLabel = { it.title },
                    onSelect = { mode ->
                        onSettingsChange(
                            settings.copy(pronunciationMode = mode).normalized(),
                        )
                    },
                )
                YypSettingsDivider()
                // Shows the description of whichever mode is currently selected, so it changes as
                // soon as the caller passes back the new settings.
                Text(
                    text = settings.pronunciationMode.description,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    color = SongSecondaryText,
                    fontSize = yypScaledText(13.sp),
                    lineHeight = yypScaledText(18.sp),
                )
            }
        }

        YypSettingsSection(title = AppStrings.get(R.string.media_436ba9f09332)) {
            // Both repeat steppers are limited to the range 1 to 10 by their canDecrease and
            // canIncrease flags. For example, at 10 the increase control is disabled, and at 1 the
            // decrease control is disabled.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_8acef2c113fb),
                valueText = settings.wordRepeatCount.toString(),
                description = AppStrings.get(R.string.media_6c50835abb06),
                canDecrease = settings.wordRepeatCount > 1,
                canIncrease = settings.wordRepeatCount < 10,
                onDecrease = {
                    onSettingsChange(settings.copy(wordRepeatCount = settings.wordRepeatCount - 1).normalized())
                },
                onIncrease = {
                    onSettingsChange(settings.copy(wordRepeatCount = settings.wordRepeatCount + 1).normalized())
                },
            )
            YypSettingsDivider()
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_3c2c742ddef9),
                valueText = settings.sentenceRepeatCount.toString(),
                description = AppStrings.get(R.string.media_ccc0023a57fe),
                canDecrease = settings.sentenceRepeatCount > 1,
                canIncrease = settings.sentenceRepeatCount < 10,
                onDecrease = {
                    onSettingsChange(settings.copy(sentenceRepeatCount = settings.sentenceRepeatCount - 1).normalized())
                },
                onIncrease = {
                    onSettingsChange(settings.copy(sentenceRepeatCount = settings.sentenceRepeatCount + 1).normalized())
                },
            )
            YypSettingsDivider()
            // The interval moves in steps of 0.1 between 0 and 5. The shown value is formatted by
            // a string resource that takes playInterval as its argument.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_be2265a3d81e),
                valueText = AppStrings.get(R.string.media_8be79bd48393, settings.playInterval),
                description = AppStrings.get(R.string.media_1e487e6e583f),
                canDecrease = settings.playInterval > 0f,
                canIncrease = settings.playInterval < 5f,
                onDecrease = {
                    onSettingsChange(settings.copy(playInterval = settings.playInterval - 0.1f).normalized())
                },
                onIncrease = {
                    onSettingsChange(settings.copy(playInterval = settings.playInterval + 0.1f).normalized())
                },
            )
            YypSettingsDivider()
            // The auto-play-next switch sends the new checked value through the same copy and
            // normalize path as the steppers.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_5fa72a11a07f),
                checked = settings.autoPlayNext,
                description = AppStrings.get(R.string.media_3eb757e7fd03),
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(autoPlayNext = checked).normalized())
                },
            )
            YypSettingsDivider()
            // The auto-scroll switch likewise replaces only its own field in the copied settings.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_81949b450976),
                checked = settings.autoScrollCurrentLine,
                description = AppStrings.get(R.string.media_1b1efa6306e3),
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(autoScrollCurrentLine = checked).normalized())
                },
            )
            YypSettingsDivider()
            // When the play button is on, a plain description is shown. When it is off, the plain
            // text is empty and the styled long-press hint is passed as descriptionText instead.
            // This matches SongLyricLineRow, where hiding the button turns on the long-press
            // gesture.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_e5cd6836c5fd),
                checked = settings.showPlayButton,
                description = if (settings.showPlayButton) {
                    AppStrings.get(R.string.media_b637f4364103)
                } else {
                    ""
                },
                descriptionText = if (settings.showPlayButton) null else highlightedLongPressDescription(),
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(showPlayButton = checked).normalized())
                },
            )
        }
    }
}

/**
 * Joins three resource strings in order and colors only the middle one with
 * SongLongPressHighlight.
 */
private fun highlightedLongPressDescription(): AnnotatedString =
    buildAnnotatedString {
        append(AppStrings.get(R.string.media_8d825729beba))
        withStyle(SpanStyle(color = SongLongPressHighlight)) {
            append(AppStrings.get(R.string.media_f7a4172cafc4))
        }
        append(AppStrings.get(R.string.media_132745e1b9cf))
    }

/**
 * Footer background and its inactive and active tints, used by SongFooterButton. SongLinePlayColor
 * tints the unlocked play icon in lyric rows, and SongLongPressHighlight colors the middle segment
 * of the long-press hint.
 */
private val SongFooterBackground = Color(0xFF2E2E2E)
private val SongFooterInactive = Color(0xFFB8AA9B)
private val SongFooterActive = Color(0xFFE75064)
private val SongLinePlayColor = Color(0xFF806452)
private val SongLongPressHighlight = Color(0xFFFF3B30)
