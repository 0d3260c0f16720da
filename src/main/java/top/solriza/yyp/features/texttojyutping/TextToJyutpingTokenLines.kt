/*
 * Lays out an annotation result as one scrolling column: a header slot, one row per line and a
 * closing hint. Each token becomes a RubyTokenView built from its word and primary reading in the
 * chosen scheme. Its active state and underline are read from the playback controller and its
 * settings on every composition. Taps, long presses and line buttons only go out through the
 * callbacks. Playback is not driven from here; only the scroll reacts to it, through an effect
 * keyed on the current row.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDefaults
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenView

/**
 * The annotated text, one row per line: each token as ruby (reading over hanzi), the sounding
 * token highlighted, polyphones underlined when the settings ask for it, and a line-play button
 * when the settings show one (members only, see TextToJyutpingPlaybackSettings.applying). Tapping
 * a token plays it; a long press opens its candidate sheet. While a sequence plays, the list
 * follows its row when autoScrollOnPlay is on.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TextToJyutpingTokenLines(
    result: TextToJyutpingResult,
    playback: TextToJyutpingPlaybackController,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    modifier: Modifier = Modifier,
    header: @Composable () -> Unit = {},
    onTokenClick: (TextToJyutpingToken) -> Unit,
    onTokenLongClick: (TextToJyutpingToken) -> Unit,
    onPlayLine: (TextToJyutpingLine) -> Unit,
) {
    // Read from the controller on each composition, so a settings change shows at the next
    // recomposition.
    val settings = playback.settings
    // Typography is rebuilt only when the size settings object changes.
    val typography = remember(rubyReadingSizeSettings) { rubyReadingSizeSettings.typography() }
    val listState = rememberLazyListState()
    // The default ruby colours, with only the plain and polyphone text colours swapped for this
    // feature's own.
    val colors = RubyTokenDefaults.colors().copy(
        text = TextToJyutpingColors.rubyText,
        polyphoneText = TextToJyutpingColors.rubyPolyphoneText,
    )
    // Reruns when the playing row changes or the option is switched, so turning the option on
    // scrolls to a row that is already playing.
    LaunchedEffect(playback.currentRow, settings.autoScrollOnPlay) {
        // Minus one when no row is current or the current row is not in this result; the check
        // below then skips the scroll.
        val index = result.lines.indexOfFirst { it.id == playback.currentRow }
        // The header takes the first list slot, so line n sits at n + 1.
        if (settings.autoScrollOnPlay && index >= 0) listState.animateScrollToItem(index + 1)
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { header() }
        // Keyed by line id, the same id the playback controller reports as its current row.
        items(result.lines, key = { it.id }) { line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the tokens all the width left after the play button, and they
                // wrap onto further rows within the line.
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    line.tokens.forEach { token ->
                        // Punctuation and Latin runs carry no reading, so their ruby row stays
                        // empty and they keep the line's baseline.
                        val data = remember(token.word, token.primaryPin, pinyinScheme) {
                            // Rebuilt only on a change of word, primary reading or scheme; a token
                            // that is not playable passes an empty reading.
                            RubyTokenData.fromRaw(
                                text = token.word,
                                rawPinyin = if (token.isPlayable) token.primaryPin else "",
                                pinyinScheme = pinyinScheme,
                            )
                        }
                        // Screen readers announce the token by its word. Only the token whose id
                        // the controller is sounding is active, and the underline needs both the
                        // setting and more than one candidate.
                        RubyTokenView(
                            data = data,
                            modifier = Modifier
                                .semantics { contentDescription = token.word }
                                .combinedClickable(
                                    onClick = { onTokenClick(token) },
                                    onLongClick = { onTokenLongClick(token) },
                                ),
                            isActive = token.id == playback.activeTokenId,
                            underlineText = settings.showPolyphoneUnderline && token.hasMultipleCandidates,
                            displayStyle = rubyDisplayStyle,
                            typography = typography,
                            colors = colors,
                        )
                    }
                }
                // With the setting off there is no button, and the FlowRow takes the whole row.
                if (settings.showLinePlayButton) {
                    // Pause shows only for a running, unpaused Line-mode sequence on this very
                    // row. A paused line, or a sequence in another mode passing through this row,
                    // still shows Play.
                    val playingThisLine = playback.isSequenceActive && !playback.isSequencePaused &&
                        playback.mode == TextToJyutpingPlaybackMode.Line && playback.currentRow == line.id
                    // The button only reports its line; the caller decides whether that starts,
                    // pauses or resumes playback.
                    IconButton(onClick = { onPlayLine(line) }) {
                        Icon(
                            imageVector = if (playingThisLine) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
                            contentDescription = AppStrings.get(R.string.learning_text_to_jyutping_screen_play_line),
                            modifier = Modifier.size(28.dp),
                            tint = TextToJyutpingColors.primaryBlue,
                        )
                    }
                }
            }
        }
        // The hint is the last list item, after every line, so it scrolls with the text instead of
        // staying fixed.
        item {
            Text(
                text = AppStrings.get(R.string.learning_text_to_jyutping_screen_token_hint),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                color = TextToJyutpingColors.tertiaryText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
