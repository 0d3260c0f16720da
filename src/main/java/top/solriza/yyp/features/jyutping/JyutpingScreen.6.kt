/*
 * Renders the body of the jyutping lookup: a loading card while a lookup runs, otherwise an
 * optional error card followed by the result cards, an empty-result card or the search history.
 * JyutpingContent chooses the branch from the flags it receives, and JyutpingResultGroups lays out
 * one card per character group. All state comes in as parameters, and history clicks, clearing and
 * playback go back out through the callbacks.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.LocalYypUiMetrics

@Composable
internal fun JyutpingContent(
    isLoading: Boolean,
    hasSearched: Boolean,
    errorMessage: String,
    results: List<JyutpingCharacterGroup>,
    history: List<String>,
    playingPinyin: String,
    expanded: Boolean,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    colors: JyutpingLookupColors,
    onHistoryClick: (String) -> Unit,
    onClearHistory: () -> Unit,
    onPlay: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(LocalYypUiMetrics.current.contentSpacing)) {
        if (isLoading) {
            StateCard(AppStrings.get(R.string.learning_jyutping_screen_bcfc3374), AppStrings.get(R.string.learning_jyutping_screen_5602ef14), true, colors)
        } else {
            // The error card is not exclusive: if results are non-empty they still show below it,
            // but with no results an error suppresses both the empty-result card and the history.
            if (errorMessage.isNotBlank()) StateCard(AppStrings.get(R.string.learning_jyutping_screen_09e424b5), errorMessage, colors = colors)
            when {
                results.isNotEmpty() -> JyutpingResultGroups(results, playingPinyin, expanded, pinyinScheme, rubyDisplayStyle, colors, onPlay)
                // The empty-result card needs hasSearched, so before the first search the history
                // panel shows instead.
                errorMessage.isBlank() && hasSearched -> StateCard(AppStrings.get(R.string.learning_jyutping_screen_543294fe), AppStrings.get(R.string.learning_jyutping_screen_662fdf9c), colors = colors)
                errorMessage.isBlank() -> HistoryPanel(history, expanded, colors, onHistoryClick, onClearHistory)
            }
        }
    }
}

@Composable
private fun JyutpingResultGroups(
    results: List<JyutpingCharacterGroup>,
    playingPinyin: String,
    expanded: Boolean,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    colors: JyutpingLookupColors,
    onPlay: (String) -> Unit,
) {
    val spacing = LocalYypUiMetrics.current.contentSpacing
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Two cards per row when expanded, otherwise one full-width card per row.
        val itemWidth = if (expanded) (maxWidth - spacing) / 2f else maxWidth
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(spacing), verticalArrangement = Arrangement.spacedBy(spacing)) {
            results.forEach { group ->
                JyutpingGroupCard(Modifier.width(itemWidth), group, playingPinyin, pinyinScheme, rubyDisplayStyle, colors, onPlay)
            }
        }
    }
}
