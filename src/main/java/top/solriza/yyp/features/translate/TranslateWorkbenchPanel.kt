/*
 * Renders the translation input panel: a direction switcher, a source text field with a playback
 * pill laid over it, a quota line with a character counter, and a submit button. The panel keeps
 * no state of its own. Every value comes in as a parameter and every user action goes out through
 * a callback, so the caller owns the text, direction and busy flags and must pass back updated
 * values for the UI to change. While isTranslating is true, the direction control, text field,
 * pill and button are all disabled together. InputPlaybackPill is a private helper that shows the
 * synthesis, playback or idle state for the source text.
 */
package top.solriza.yyp.features.translate

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypSegmentedControl

/**
 * Nothing here cuts input down to maxInputLength. The field forwards every edit unchanged through
 * onInputChange, so any length limit has to be applied by the caller before it passes inputText
 * back.
 */
@Composable
fun TranslateWorkbenchPanel(
    direction: TranslateDirection,
    inputText: String,
    isTranslating: Boolean,
    isVip: Boolean,
    isInputSynthesizing: Boolean,
    isInputPlaying: Boolean,
    isAudioBusy: Boolean,
    onDirectionChange: (TranslateDirection) -> Unit,
    onInputChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onPlayInput: () -> Unit,
    onOpenMembership: () -> Unit,
    modifier: Modifier = Modifier
) {
    val metrics = LocalYypUiMetrics.current
    // The trimmed text is used only to gate the submit button, so input made only of whitespace is
    // still shown in the field but cannot be submitted.
    val trimmedInput = inputText.trim()
    // In this panel the limit only feeds the counter text and its warning colour, for example
    // "20/20" for a non-VIP user.
    val maxInputLength = if (isVip) 100 else 20
    // The counter, the pill's visibility and the button's enabled state all use this count rather
    // than inputText.length, so they follow whatever counting rule TranslateInputLimiter applies.
    val effectiveInputCount = TranslateInputLimiter.effectiveCount(inputText)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(metrics.sectionSpacing)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = TranslateColors.surface
        ) {
            // The options come from TranslateDirection.entries, and the label `when` is an
            // expression over that enum. Adding a direction without a label branch therefore fails
            // to compile instead of showing a blank label.
            YypSegmentedControl(
                items = TranslateDirection.entries,
                selectedItem = direction,
                label = { option ->
                    when (option) {
                        TranslateDirection.MandarinToCantonese -> AppStrings.get(R.string.media_f36bb0f5d20b)
                        TranslateDirection.CantoneseToMandarin -> AppStrings.get(R.string.media_83be56784f1d)
                    }
                },
                onSelect = onDirectionChange,
                trackColor = TranslateColors.segmentedTrack,
                selectedContainerColor = TranslateColors.surface,
                selectedBorderColor = TranslateColors.subtleStroke,
                selectedContentColor = TranslateColors.primaryText,
                unselectedContentColor = TranslateColors.secondaryText,
                enabled = !isTranslating,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(metrics.scaled(6.dp))
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp))) {
            // The label and the placeholder below both read direction.source.title, so they switch
            // language as soon as the caller passes a new direction.
            Text(
                text = AppStrings.get(R.string.media_07bd8885f1c0, direction.source.title),
                color = TranslateColors.tertiaryText,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(horizontal = metrics.scaled(16.dp))
            )

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = TranslateColors.surface
            ) {
                Column(
                    modifier = Modifier.padding(metrics.panelContentPadding),
                    verticalArrangement = Arrangement.spacedBy(metrics.contentSpacing)
                ) {
                    // The Box lets the pill sit over the field's bottom-end corner instead of
                    // taking a row of its own.
                    Box {
                        OutlinedTextField(
                            value = inputText,
                            onValueChange = onInputChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = metrics.scaled(166.dp)),
                            enabled = !isTranslating,
                            placeholder = {
                                Text(
                                    AppStrings.get(R.string.media_27e1b054c826, direction.source.title),
                                    color = TranslateColors.tertiaryText
                                )
                            },
                            minLines = 5,
                            maxLines = 7,
                            shape = RoundedCornerShape(6.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = TranslateColors.primaryText,
                                unfocusedTextColor = TranslateColors.primaryText,
                                disabledTextColor = TranslateColors.tertiaryText,
                                focusedContainerColor = TranslateColors.surface,
                                unfocusedContainerColor = TranslateColors.surface,
                                disabledContainerColor = TranslateColors.inputDisabledSurface,
                                focusedBorderColor = MaterialTheme.colorScheme.primary,
                                unfocusedBorderColor = TranslateColors.subtleStroke,
                                disabledBorderColor = TranslateColors.separator,
                                cursorColor = MaterialTheme.colorScheme.primary
                            )
                        )
                        // The pill is shown only when the effective count is positive, so a count
                        // of 0 removes it from the layout entirely.
                        if (effectiveInputCount > 0) {
                            InputPlaybackPill(
                                // While other audio is busy, only the playing input may be tapped (to stop it).
                                enabled = !isTranslating && (!isAudioBusy || isInputPlaying),
                                isSynthesizing = isInputSynthesizing,
                                isPlaying = isInputPlaying,
                                languageTitle = direction.source.shortPlaybackTitle,
                                onClick = onPlayInput,
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = metrics.scaled(8.dp), bottom = metrics.scaled(8.dp))
                            )
                        }
                    }
                    // Shows the VIP or non-VIP quota text on the left. Non-VIP users also get a
                    // tappable prompt that calls onOpenMembership. The counter sits at the far end
                    // of the row.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = AppStrings.get(
                                if (isVip) R.string.media_25b4923f1d53 else R.string.media_73b3c06f0816
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = TranslateColors.secondaryText
                        )
                        if (!isVip) {
                            Spacer(modifier = Modifier.width(metrics.scaled(10.dp)))
                            Text(
                                text = AppStrings.get(R.string.media_12ed5d05e023),
                                modifier = Modifier.clickable(onClick = onOpenMembership),
                                style = MaterialTheme.typography.bodySmall,
                                color = TranslateColors.warningText,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        // The weighted spacer takes all leftover width, so the counter stays
                        // right-aligned however long the quota text is.
                        Spacer(modifier = Modifier.weight(1f))
                        // The warning colour starts at the limit and covers any count above it.
                        // For example, a VIP count of 100 shows "100/100" in warning colour, and
                        // since nothing here clamps the count, 105 would show "105/100".
                        Text(
                            text = "$effectiveInputCount/$maxInputLength",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (effectiveInputCount >= maxInputLength) TranslateColors.warningText else TranslateColors.secondaryText
                        )
                    }

                    // Three conditions must all hold: no translation is running, the trimmed text
                    // is non-empty, and the effective count is above zero. Because the button is
                    // disabled while isTranslating is true, this button cannot call onSubmit again
                    // during a running request.
                    Button(
                        onClick = onSubmit,
                        enabled = !isTranslating && trimmedInput.isNotEmpty() && effectiveInputCount > 0,
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(if (metrics.isNarrowViewport) 42.dp else 46.dp),
                        colors = ButtonDefaults.buttonColors(
                            disabledContainerColor = TranslateColors.disabledButton,
                            disabledContentColor = TranslateColors.disabledContent
                        ),
                        contentPadding = PaddingValues(horizontal = metrics.scaled(18.dp), vertical = 0.dp)
                    ) {
                        // A spinner takes the place of the translate icon while a request is
                        // running. Both branches add the same 8dp gap, so the label does not shift
                        // sideways when the state flips.
                        if (isTranslating) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(metrics.scaled(18.dp)),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )
                            Spacer(modifier = Modifier.width(metrics.scaled(8.dp)))
                        } else {
                            Icon(
                                Icons.Filled.Translate,
                                contentDescription = null,
                                modifier = Modifier.size(metrics.scaled(18.dp))
                            )
                            Spacer(modifier = Modifier.width(metrics.scaled(8.dp)))
                        }
                        // The label switches between the in-progress text and the idle text using
                        // the same isTranslating flag as the icon.
                        Text(
                            if (isTranslating) AppStrings.get(R.string.media_8ccb0cdf1453) else AppStrings.get(R.string.media_23141370a412)
                        )
                    }

                }
            }
        }

    }
}

/**
 * Purely presentational: the pill calls onClick only when enabled. It shows one of three states,
 * with synthesizing taking priority over playing, and playing over idle.
 */
@Composable
private fun InputPlaybackPill(
    enabled: Boolean,
    isSynthesizing: Boolean,
    isPlaying: Boolean,
    languageTitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val accent = MaterialTheme.colorScheme.primary
    // A 999dp corner radius gives fully rounded ends at any pill height. When disabled, every
    // alpha drops: the fill goes from 0.08 to 0.04, the border from 0.16 to 0.08, and the content
    // from 1 to 0.48.
    Surface(
        modifier = modifier.clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = accent.copy(alpha = if (enabled) 0.08f else 0.04f),
        contentColor = accent.copy(alpha = if (enabled) 1f else 0.48f),
        border = BorderStroke(1.dp, accent.copy(alpha = if (enabled) 0.16f else 0.08f))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // While synthesizing, the spinner replaces the icon even if isPlaying is also true.
            // Otherwise the icon is Stop during playback and VolumeUp when idle.
            if (isSynthesizing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    strokeWidth = 2.dp,
                    color = accent
                )
            } else {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                    contentDescription = null,
                    modifier = Modifier.size(17.dp)
                )
            }
            // The branches are checked in order, so if synthesizing and playing are both true, the
            // synthesizing text wins. Only the idle text includes languageTitle.
            Text(
                text = when {
                    isSynthesizing -> AppStrings.get(R.string.media_459388d36a3f)
                    isPlaying -> AppStrings.get(R.string.media_a17f70a8d3d6)
                    else -> AppStrings.get(R.string.media_3d515672196e, languageTitle)
                },
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
