/*
 * Draws the translation result area: an optional error card, a primary result section, a backup
 * result section and an empty-state card. ResultPanel decides which of these appear. Each result
 * is wrapped in ResultSection, which draws a header with an optional notice dialog and
 * playback-settings pill, and ResultCard, which shows either the plain text or the inline Jyutping
 * tokens above a row of action pills. The only state these composables keep is small UI flags such
 * as open dialogs and menus. Translation, audio, favorite and Jyutping state all arrive as
 * parameters, and user actions leave through callbacks tagged with the identifier "primary" or
 * "backup". Whether audio or a favorite save is in progress is found by comparing the passed key
 * and identifier strings with each card's own values.
 */
package top.solriza.yyp.features.translate

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenActiveStyle
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDefaults
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.features.texttojyutping.TextToJyutpingResult
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

/**
 * Shared by PanelSurface and MessageCard, so result cards and message cards have the same corner
 * radius.
 */
private val resultPanelShape = RoundedCornerShape(8.dp)
/**
 * Minimum height of every ActionPill, kept even when its label is short or its icon is missing.
 */
private val actionPillMinHeight = 32.dp
/**
 * Size used for pill icons, pill progress spinners and the playback-settings icon. It is internal
 * rather than private, so other files in the module can reuse it.
 */
internal val actionPillIconSize = 16.dp

/**
 * Stateless entry point. Each block in the column is checked on its own, so an error card can
 * appear together with either result. The order is always error, primary, backup, empty state.
 */
@Composable
internal fun ResultPanel(
    modifier: Modifier,
    isTranslating: Boolean,
    targetLanguage: TranslateLanguage,
    primaryResult: String,
    backupResult: String,
    errorMessage: String,
    synthesizingAudioKey: String,
    playingAudioKey: String,
    favoriteSavingIdentifier: String,
    inlineJyutpingState: TranslateInlineJyutpingState,
    showEmptyState: Boolean,
    audioKeyFor: (String, TranslateLanguage) -> String,
    activeJyutpingTokenIdFor: (String) -> String?,
    onCopy: (String) -> Unit,
    onPlay: (String) -> Unit,
    onFavorite: (String, String) -> Unit,
    onJyutping: (String, String) -> Unit,
    onPlayJyutpingToken: (String, String, TextToJyutpingToken) -> Unit,
    onSelectJyutpingPin: (String, String, TextToJyutpingToken, String) -> Unit,
    onOpenFullJyutping: (String) -> Unit,
    onPlaybackSettings: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // A blank or whitespace-only message shows no card.
        if (errorMessage.isNotBlank()) {
            MessageCard(
                title = AppStrings.get(R.string.media_09e424b5e896),
                message = errorMessage,
                tone = MessageTone.Error,
            )
        }

        if (primaryResult.isNotBlank()) {
            // Returns the inline reading for this exact text and identifier, or null. Null makes
            // both the section title and the card fall back to the plain-text form.
            val inlineResult = inlineJyutpingState.visibleResult(primaryResult, "primary", targetLanguage)
            // The primary section always carries the reference-notice suffix and the
            // playback-settings pill.
            ResultSection(
                title = AppStrings.get(R.string.media_c2bc5a7b9be0),
                annotatedTitle = AppStrings.get(R.string.media_691120bed279),
                inlineJyutpingResult = inlineResult,
                showsReferenceNotice = true,
                showsPlaybackSettings = true,
                onPlaybackSettings = onPlaybackSettings,
            ) {
                // The token lambdas capture primaryResult and "primary", so the card's short
                // callbacks grow into the panel's full callback shape without the card knowing
                // which result it shows.
                ResultCard(
                    text = primaryResult,
                    identifier = "primary",
                    targetLanguage = targetLanguage,
                    audioKeyFor = audioKeyFor,
                    synthesizingAudioKey = synthesizingAudioKey,
                    playingAudioKey = playingAudioKey,
                    favoriteSavingIdentifier = favoriteSavingIdentifier,
                    inlineJyutpingResult = inlineResult,
                    isJyutpingLoading = inlineJyutpingState.isLoading("primary"),
                    activeJyutpingTokenId = activeJyutpingTokenIdFor("primary"),
                    onCopyText = onCopy,
                    onPlayText = onPlay,
                    onFavoriteText = onFavorite,
                    onJyutping = onJyutping,
                    onPlayJyutpingToken = { token -> onPlayJyutpingToken(primaryResult, "primary", token) },
                    onSelectJyutpingPin = { token, pin -> onSelectJyutpingPin(primaryResult, "primary", token, pin) },
                    onOpenDetailedJyutping = onOpenFullJyutping,
                )
            }
        }

        // Shown whether or not a primary result exists. Only the header extras depend on the
        // primary being blank.
        if (backupResult.isNotBlank()) {
            val inlineResult = inlineJyutpingState.visibleResult(backupResult, "backup", targetLanguage)
            // Without a primary result the backup section carries the notice and the playback settings.
            ResultSection(
                title = AppStrings.get(R.string.media_f775c2dd6945),
                annotatedTitle = AppStrings.get(R.string.media_dec00a49ce31),
                inlineJyutpingResult = inlineResult,
                showsReferenceNotice = primaryResult.isBlank(),
                showsPlaybackSettings = primaryResult.isBlank(),
                onPlaybackSettings = onPlaybackSettings,
            ) {
                // Same wiring as the primary card, but with backupResult and the "backup"
                // identifier captured in the token lambdas.
                ResultCard(
                    text = backupResult,
                    identifier = "backup",
                    targetLanguage = targetLanguage,
                    audioKeyFor = audioKeyFor,
                    synthesizingAudioKey = synthesizingAudioKey,
                    playingAudioKey = playingAudioKey,
                    favoriteSavingIdentifier = favoriteSavingIdentifier,
                    inlineJyutpingResult = inlineResult,
                    isJyutpingLoading = inlineJyutpingState.isLoading("backup"),
                    activeJyutpingTokenId = activeJyutpingTokenIdFor("backup"),
                    onCopyText = onCopy,
                    onPlayText = onPlay,
                    onFavoriteText = onFavorite,
                    onJyutping = onJyutping,
                    onPlayJyutpingToken = { token -> onPlayJyutpingToken(backupResult, "backup", token) },
                    onSelectJyutpingPin = { token, pin -> onSelectJyutpingPin(backupResult, "backup", token, pin) },
                    onOpenDetailedJyutping = onOpenFullJyutping,
                )
            }
        }

        // All five conditions must hold. For example, while isTranslating is true with both
        // results blank, the panel draws nothing at all instead of the empty card.
        if (showEmptyState && !isTranslating && errorMessage.isBlank() && primaryResult.isBlank() && backupResult.isBlank()) {
            MessageCard(
                title = AppStrings.get(R.string.media_caca81d2da7d),
                message = AppStrings.get(R.string.media_e2a3441fbaba),
                tone = MessageTone.Neutral,
            )
        }
    }
}

/**
 * Draws a header row above the card passed as content. Its only state is whether the Jyutping
 * notice dialog is open.
 */
@Composable
private fun ResultSection(
    title: String,
    annotatedTitle: String,
    inlineJyutpingResult: TextToJyutpingResult?,
    showsReferenceNotice: Boolean,
    showsPlaybackSettings: Boolean,
    onPlaybackSettings: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Plain remember, so the flag starts false whenever this section enters composition again.
    var showsJyutpingNotice by remember { mutableStateOf(false) }
    val localeRevision = AppStrings.localeRevision
    // Keyed on the locale revision: each time it changes, any open notice is closed. On the first
    // run it only sets a flag that is already false.
    LaunchedEffect(localeRevision) { showsJyutpingNotice = false }

    // The non-null check also smart-casts the result so it can be passed to
    // TranslateJyutpingDisclosure.detail.
    if (showsJyutpingNotice && inlineJyutpingResult != null) {
        AlertDialog(
            onDismissRequest = { showsJyutpingNotice = false },
            title = { Text(AppStrings.get(R.string.media_2be2188dfac9)) },
            text = { Text(TranslateJyutpingDisclosure.detail(inlineJyutpingResult)) },
            confirmButton = {
                TextButton(onClick = { showsJyutpingNotice = false }) {
                    Text(AppStrings.get(R.string.media_085661dd4342))
                }
            },
        )
    }

    // Header first, then the caller's card, 8.dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Outer header row: the title group on the left, and the optional playback pill pinned to
        // the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title group all width the pill leaves free. It is clickable only
            // when an inline reading is shown, and a tap opens the notice dialog.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (inlineJyutpingResult == null) {
                            Modifier
                        } else {
                            Modifier.clickable { showsJyutpingNotice = true }
                        }
                    ),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Title and notice suffix form one string on one line, so a long combination is
                // cut with an ellipsis as a whole.
                Text(
                    text = buildString {
                        // The annotated title replaces the plain one only while an inline reading
                        // is visible.
                        append(if (inlineJyutpingResult == null) title else annotatedTitle)
                        // The suffix is appended straight after the title text, with no separator
                        // added here.
                        if (showsReferenceNotice) append(AppStrings.get(R.string.media_78e9f12667c7))
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = TranslateColors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The info icon appears under the same condition as the click handler, hinting
                // that the title can be tapped.
                if (inlineJyutpingResult != null) {
                    Icon(
                        imageVector = Icons.Outlined.Info,
                        contentDescription = AppStrings.get(R.string.media_b82b4cd8e9ba),
                        modifier = Modifier.size(15.dp),
                        tint = TranslateColors.secondaryText,
                    )
                }
            }

            // Only the pill's presence changes. Its click always goes to onPlaybackSettings.
            if (showsPlaybackSettings) {
                PlaybackSettingsPill(onClick = onPlaybackSettings)
            }
        }
        content()
    }
}

/**
 * Icon-only pill with no content description. The action is reached only through onClick.
 */
@Composable
private fun PlaybackSettingsPill(onClick: () -> Unit) {
    // A 999.dp corner radius exceeds half of any realistic height, so both ends are fully rounded.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = TranslateColors.surface,
        contentColor = TranslateColors.primaryText,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, TranslateColors.subtleStroke),
    ) {
        Icon(
            imageVector = Icons.Outlined.Tune,
            contentDescription = null,
            modifier = Modifier
                .padding(6.dp)
                .size(actionPillIconSize),
        )
    }
}

/**
 * Derives every flag for one result from the shared panel state, then shows either the text or the
 * inline tokens, followed by the action row.
 */
@Composable
private fun ResultCard(
    text: String,
    identifier: String,
    targetLanguage: TranslateLanguage,
    audioKeyFor: (String, TranslateLanguage) -> String,
    synthesizingAudioKey: String,
    playingAudioKey: String,
    favoriteSavingIdentifier: String,
    inlineJyutpingResult: TextToJyutpingResult?,
    isJyutpingLoading: Boolean,
    activeJyutpingTokenId: String?,
    onCopyText: (String) -> Unit,
    onPlayText: (String) -> Unit,
    onFavoriteText: (String, String) -> Unit,
    onJyutping: (String, String) -> Unit,
    onPlayJyutpingToken: (TextToJyutpingToken) -> Unit,
    onSelectJyutpingPin: (TextToJyutpingToken, String) -> Unit,
    onOpenDetailedJyutping: (String) -> Unit,
) {
    // Audio state is matched by key. If synthesizingAudioKey equals this card's key, this card
    // shows the loading label. Any non-blank synthesizingAudioKey disables the play pill on every
    // card, including this one.
    val audioKey = audioKeyFor(text, targetLanguage)
    val isSynthesizing = synthesizingAudioKey == audioKey
    val isPlaying = playingAudioKey == audioKey
    // Only synthesis disables playback. Playing does not: isPlaying just swaps the label and the
    // stop icon, so the pill stays tappable.
    val hasActiveAudio = synthesizingAudioKey.isNotBlank()
    // Inline eligibility needs both Cantonese as the target and the policy accepting this text.
    val canShowInlineJyutping = targetLanguage == TranslateLanguage.Cantonese &&
        TranslateInlineJyutpingPolicy.isEligible(text)
    // Depends on the language alone. It decides whether any Jyutping pill appears, while
    // eligibility picks which kind.
    val hasInlineJyutping = targetLanguage == TranslateLanguage.Cantonese
    val isInlineJyutpingExpanded = inlineJyutpingResult != null
    // Works like audio. The spinner shows only on the card whose identifier is being saved, and
    // every card's favorite pill is disabled while any save is running.
    val isFavoriteSaving = favoriteSavingIdentifier == identifier
    val hasFavoriteSaving = favoriteSavingIdentifier.isNotBlank()

    PanelSurface {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // With an inline result, the tokens replace the plain text, and the loading row is
            // never shown because it lives only in the plain-text branch.
            if (inlineJyutpingResult != null) {
                TranslateInlineJyutpingView(
                    result = inlineJyutpingResult,
                    activeTokenId = activeJyutpingTokenId,
                    onPlayToken = onPlayJyutpingToken,
                    onSelectPin = onSelectJyutpingPin,
                )
            } else {
                Text(
                    text = text,
                    style = MaterialTheme.typography.titleLarge,
                    color = TranslateColors.primaryText,
                )
                // Appears while the reading for this identifier is loading and no inline result is
                // visible yet.
                if (isJyutpingLoading) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(15.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = AppStrings.get(R.string.media_85b293a79ba1),
                            style = MaterialTheme.typography.bodySmall,
                            color = TranslateColors.secondaryText,
                        )
                    }
                }
            }

            // Each callback captures this card's text and, where needed, its identifier, so the
            // action row needs no knowledge of either.
            ResultActionRow(
                isSynthesizing = isSynthesizing,
                isPlaying = isPlaying,
                disablesPlayback = hasActiveAudio,
                isInlineEligible = canShowInlineJyutping,
                isInlineExpanded = isInlineJyutpingExpanded,
                showsJyutpingAction = hasInlineJyutping,
                isJyutpingLoading = isJyutpingLoading,
                isFavoriteSaving = isFavoriteSaving,
                favoriteDisabled = hasFavoriteSaving,
                onPlay = { onPlayText(text) },
                onFavorite = { onFavoriteText(text, identifier) },
                onCopy = { onCopyText(text) },
                onJyutping = { onJyutping(text, identifier) },
                onDetailedJyutping = { onOpenDetailedJyutping(text) },
            )
        }
    }
}

/**
 * A FlowRow wraps the pills onto further lines when the card is narrow. The order is play, inline
 * toggle, favorite, copy, then the last Jyutping pill.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ResultActionRow(
    isSynthesizing: Boolean,
    isPlaying: Boolean,
    disablesPlayback: Boolean,
    isInlineEligible: Boolean,
    isInlineExpanded: Boolean,
    showsJyutpingAction: Boolean,
    isJyutpingLoading: Boolean,
    isFavoriteSaving: Boolean,
    favoriteDisabled: Boolean,
    onPlay: () -> Unit,
    onFavorite: () -> Unit,
    onCopy: () -> Unit,
    onJyutping: () -> Unit,
    onDetailedJyutping: () -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The label priority is synthesizing, then playing, then idle. If both keys match,
        // synthesizing wins.
        ActionPill(
            title = when {
                isSynthesizing -> AppStrings.get(R.string.media_0bb9bb46f1f9)
                isPlaying -> AppStrings.get(R.string.media_a17f70a8d3d6)
                else -> AppStrings.get(R.string.media_21925350deba)
            },
            isEnabled = !disablesPlayback,
            isLoading = isSynthesizing,
            leadingIcon = {
                if (!isSynthesizing) {
                    // No icon is given while synthesizing. ActionPill would show its spinner in
                    // that case anyway, because isLoading is the same flag.
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                        contentDescription = null,
                        modifier = Modifier.size(actionPillIconSize),
                    )
                }
            },
            onClick = onPlay,
        )
        // The inline toggle appears only for Cantonese text that passes the eligibility policy.
        if (showsJyutpingAction && isInlineEligible) {
            ActionPill(
                title = when {
                    // The loading label takes priority over the expanded one. The pill is disabled
                    // only while loading, so an expanded reading can still be toggled.
                    isJyutpingLoading -> AppStrings.get(R.string.media_5ec1851570d8)
                    isInlineExpanded -> AppStrings.get(R.string.media_9e904e288889)
                    else -> AppStrings.get(R.string.media_2e1b0d0ed8f4)
                },
                isEnabled = !isJyutpingLoading,
                isLoading = isJyutpingLoading,
                onClick = onJyutping,
            )
        }
        // No leading icon, so only the spinner can appear in front of the label.
        ActionPill(
            title = AppStrings.get(R.string.media_d07cee786ae5),
            isEnabled = !favoriteDisabled,
            isLoading = isFavoriteSaving,
            onClick = onFavorite,
        )
        // Uses the defaults: always enabled and never loading.
        ActionPill(
            title = AppStrings.get(R.string.media_4edd1d00875d),
            leadingIcon = {
                Icon(
                    imageVector = Icons.Outlined.ContentCopy,
                    contentDescription = null,
                    modifier = Modifier.size(actionPillIconSize),
                )
            },
            onClick = onCopy,
        )
        // For eligible text, this pill opens the detailed view with the text alone. For ineligible
        // Cantonese text, it calls onJyutping with text and identifier, the same callback the
        // inline toggle uses.
        if (showsJyutpingAction) {
            ActionPill(
                title = if (isInlineEligible) AppStrings.get(R.string.media_2b1027ec0b43) else AppStrings.get(R.string.media_dfa15921fbd2),
                onClick = if (isInlineEligible) onDetailedJyutping else onJyutping,
            )
        }
    }
}

/**
 * Rounded pill with an optional leading icon. The loading state swaps the icon for a spinner of
 * the same size, which keeps the pill's width steady.
 */
@Composable
private fun ActionPill(
    title: String,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Every colour comes from the theme's primary with an alpha. Enabled uses 0.08 fill, full
    // content and 0.12 border. Disabled uses 0.04, 0.48 and 0.06.
    val primary = MaterialTheme.colorScheme.primary
    // With enabled false, taps are ignored, but the pill keeps its place and size in the row.
    Surface(
        modifier = Modifier
            .heightIn(min = actionPillMinHeight)
            .clickable(enabled = isEnabled, onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = primary.copy(alpha = if (isEnabled) 0.08f else 0.04f),
        contentColor = primary.copy(alpha = if (isEnabled) 1f else 0.48f),
        border = BorderStroke(1.dp, primary.copy(alpha = if (isEnabled) 0.12f else 0.06f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Loading never adds a second element. The spinner takes the icon slot, and a pill
            // with no icon gains one while loading.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(actionPillIconSize),
                    strokeWidth = 2.dp,
                    color = primary,
                )
            } else {
                leadingIcon?.invoke()
            }
            // Labels never wrap. Overflow is clipped, with no ellipsis.
            Text(
                text = title,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Clip,
                softWrap = false,
            )
        }
    }
}

/**
 * Reads the display style and pinyin scheme from preferences, then lays every token of the result
 * out in one wrapping row.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TranslateInlineJyutpingView(
    result: TextToJyutpingResult,
    activeTokenId: String?,
    onPlayToken: (TextToJyutpingToken) -> Unit,
    onSelectPin: (TextToJyutpingToken, String) -> Unit,
) {
    val context = LocalContext.current
    // The preference is read once per context. A changed stored value shows only after this
    // composable is recreated with a different context. orEmpty turns a null read into an empty
    // string before parsing.
    val displayStyle = remember(context) {
        val prefs = context.applicationContext.getSharedPreferences("yyp_settings", 0)
        RubyTokenDisplayStyle.fromStorageValue(
            prefs.getString("ruby_display_style", RubyTokenDisplayStyle.ANNOTATED.storageValue).orEmpty()
        )
    }
    // Same once-per-context read for the pinyin scheme, defaulting to the JYUTPING storage value.
    val pinyinScheme = remember(context) {
        val prefs = context.applicationContext.getSharedPreferences("yyp_settings", 0)
        RubyPinyinScheme.fromStorageValue(
            prefs.getString("pinyin_scheme", RubyPinyinScheme.JYUTPING.storageValue).orEmpty()
        )
    }
    // Horizontal spacing is zero because each token pads itself by 3.dp on every side.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // All lines are flattened into one token sequence, so line breaks in the result do not
        // start new rows here.
        val tokens = result.lines.flatMap { it.tokens }
        tokens.forEach { token ->
            val isActive = activeTokenId == token.id
            // The active flag is true only for the token whose id equals activeTokenId. A null id
            // marks no token.
            InlineJyutpingToken(
                token = token,
                isActive = isActive,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                onPlay = { onPlayToken(token) },
                onSelectPin = { pin -> onSelectPin(token, pin) },
            )
        }
    }
}

/**
 * Draws one token with its reading, plays it on tap and, when it has several readings, offers a
 * picker on long press.
 */
@Composable
private fun InlineJyutpingToken(
    token: TextToJyutpingToken,
    isActive: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onPlay: () -> Unit,
    onSelectPin: (String) -> Unit,
) {
    // Keyed on token.id, so a new token in this slot starts with the menu closed.
    var menuExpanded by remember(token.id) { mutableStateOf(false) }
    // Rebuilt only when the word, primary pin, playability or scheme changes. A non-playable token
    // gets empty raw pinyin, so no reading is passed for it.
    val data = remember(token.word, token.primaryPin, token.isPlayable, pinyinScheme) {
        RubyTokenData.fromRaw(
            text = token.word,
            rawPinyin = if (token.isPlayable) token.primaryPin.orEmpty() else "",
            pinyinScheme = pinyinScheme,
        )
    }
    // The default colours for the text-only active style, with only the text colour overridden.
    val colors = RubyTokenDefaults.colors(RubyTokenActiveStyle.TEXT_ONLY)
        .copy(text = TranslateColors.primaryText)
    // The interaction source is remembered per token, and indication is null in both click
    // modifiers, so taps show no ripple.
    val interactionSource = remember(token.id) { MutableInteractionSource() }
    // Tokens with several readings play on tap and open the reading picker on long press.
    val tokenModifier = when {
        // A tap on a non-playable multi-reading token does nothing, but its long press still opens
        // the picker.
        token.hasMultipleCandidates -> Modifier.combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onLongClick = { menuExpanded = true },
            onClick = { if (token.isPlayable) onPlay() },
        )
        // A playable token with a single reading responds to taps only, with no long press.
        token.isPlayable -> Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onPlay,
        )
        else -> Modifier
    }

    // The Box holds the token and its DropdownMenu together, so the menu is anchored to this
    // token.
    Box(
        modifier = tokenModifier.padding(horizontal = 3.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Playable tokens get 26.dp of bottom space and other tokens 14.dp. Multi-reading tokens
        // are underlined.
        RubyTokenView(
            data = data,
            modifier = Modifier.padding(bottom = if (token.isPlayable) 26.dp else 14.dp),
            isActive = isActive,
            activeStyle = RubyTokenActiveStyle.TEXT_ONLY,
            underlineText = token.hasMultipleCandidates,
            displayStyle = displayStyle,
            pinyinFontSize = 11.sp,
            textFontSize = 18.sp,
            colors = colors,
        )
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // Lists every pin, with a check on the current primary pin. Choosing one closes the
            // menu before reporting the pin.
            token.pins.forEach { pin ->
                DropdownMenuItem(
                    text = { Text(displayJyutpingPin(pin, pinyinScheme)) },
                    trailingIcon = if (pin == token.primaryPin) {
                        { Icon(imageVector = Icons.Filled.Check, contentDescription = null) }
                    } else {
                        null
                    },
                    onClick = {
                        menuExpanded = false
                        onSelectPin(pin)
                    },
                )
            }
        }
    }
}

/**
 * Formats one reading by passing it through RubyTokenData with empty text. If the formatted pinyin
 * comes out empty, the raw pin string is shown instead.
 */
private fun displayJyutpingPin(pin: String, pinyinScheme: RubyPinyinScheme): String {
    return RubyTokenData.fromRaw(
        text = "",
        rawPinyin = pin,
        pinyinScheme = pinyinScheme,
    ).displayPinyin.ifEmpty { pin }
}

/**
 * A full-width card whose colours depend only on the tone: neutral uses the state surface and
 * secondary text, error uses the warning surface and warning text.
 */
@Composable
private fun MessageCard(title: String, message: String, tone: MessageTone) {
    val containerColor = when (tone) {
        MessageTone.Neutral -> TranslateColors.stateSurface
        MessageTone.Error -> TranslateColors.warningSurface
    }
    val contentColor = when (tone) {
        MessageTone.Neutral -> TranslateColors.secondaryText
        MessageTone.Error -> TranslateColors.warningText
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = resultPanelShape,
        color = containerColor,
        contentColor = contentColor,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Flat card used as each result's container. fillMaxWidth is applied after any caller modifier,
 * and the zero default elevation removes the usual shadow.
 */
@Composable
private fun PanelSurface(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = resultPanelShape,
        colors = CardDefaults.elevatedCardColors(containerColor = TranslateColors.surface),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.dp),
    ) {
        // Single padded column. Spacing between children is left to the content.
        Column(modifier = Modifier.padding(18.dp)) {
            content()
        }
    }
}
