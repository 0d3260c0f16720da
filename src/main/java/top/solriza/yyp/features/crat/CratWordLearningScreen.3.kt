/*
 * Lays out the word learning page as one column centred in the screen, capped at 1040 dp on every
 * window size. A summary row sits above a weighted area that shows one of four things: a loading
 * indicator, an error panel with retry, an empty-state panel, or the word cards. The caller's card
 * lambda draws each card, so this code only arranges them: a two-column grid on expanded widths
 * and a single list otherwise. All state arrives as parameters; the only values written back are
 * retryCount and showPlayerOptions. The player or selection bar is drawn over the bottom of the
 * outer Box.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

// Scaffold body of the word learning screen: the summary line, the word grid or list,
// and the bottom selection or player bar.
@Composable
internal fun CratWordLearningContent(
    innerPadding: PaddingValues,
    info: YypWindowAdaptiveInfo,
    showPlayerBar: Boolean,
    learnedCount: Int,
    listResult: CratWordListResult?,
    vocabularySelection: CratVocabularySelectionState,
    isLoadingWords: Boolean,
    words: List<CratWordItem>,
    errorMessage: String,
    gridState: LazyGridState,
    listState: LazyListState,
    retryCount: MutableState<Int>,
    playerTitle: String,
    playerSubtitle: String,
    isPlaying: Boolean,
    showPlayerOptions: MutableState<Boolean>,
    onAddToVocabulary: () -> Unit,
    onTogglePlayback: () -> Unit,
    card: @Composable (Int, CratWordItem) -> Unit,
) {
    // The background is applied before the inner padding, so the page colour also fills the inset
    // area while the content stays inset.
    Box(modifier = Modifier.fillMaxSize().background(cratPageBackground).padding(innerPadding), contentAlignment = Alignment.TopStart,) {
        // Every size class gets the same 1040 dp cap, so the column stops widening at 1040 dp on
        // any window.
        Column(modifier = Modifier.align(Alignment.TopCenter).yypReadableWidth(info, compactMaxWidth = 1040.dp, mediumMaxWidth = 1040.dp, expandedMaxWidth = 1040.dp, largeMaxWidth = 1040.dp, extraLargeMaxWidth = 1040.dp).fillMaxSize().padding(horizontal = info.pageHorizontalPadding), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.height(4.dp))
            // Shows a total of 0 while listResult is still null.
            CratWordSummary(learnedCount, listResult?.total ?: 0, vocabularySelection.isActive)
            // weight(1f) gives this area all the height left after the spacer and summary, so the
            // lazy layouts inside it get a bounded height.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The loading and error panels replace the cards only when words is empty, so a
                // reload with cards already shown keeps them visible. When both loading and an
                // error hold, loading is shown.
                if (isLoadingWords && words.isEmpty()) {
                    AppLoadingIndicator(AppStrings.get(R.string.learning_crat_word_learning_screen_724b18ed))
                } else if (errorMessage.isNotBlank() && words.isEmpty()) {
                    CratErrorPanel(errorMessage = errorMessage) {
                        // Retry only increments the shared counter and loads nothing here, so
                        // whatever reads retryCount must react to the change.
                        retryCount.value = retryCount.value + 1
                    }
                } else if (words.isEmpty()) {
                    // Reached when words is empty, nothing is loading and errorMessage is blank.
                    CratStatePanel(text = AppStrings.get(R.string.learning_crat_word_learning_screen_b3f9bd80))
                } else {
                    // Leaves room at the bottom for the player bar when it is shown.
                    val bottomPadding = if (showPlayerBar) 124.dp else 18.dp
                    if (info.isExpandedWidth) {
                        // The grid and the list keep separate scroll states, so each keeps its own
                        // position and neither follows the other when the width class changes.
                        LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize(), state = gridState, contentPadding = PaddingValues(bottom = bottomPadding), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),) {
                            // Keys by word.id so item state stays with its word; Compose lazy
                            // layouts reject duplicate keys, so ids must be unique.
                            itemsIndexed(items = words, key = { _, word -> word.id }) { index, word ->
                                card(index, word)
                            }
                        }
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(bottom = bottomPadding), verticalArrangement = Arrangement.spacedBy(12.dp),) {
                            itemsIndexed(items = words, key = { _, word -> word.id }) { index, word ->
                                card(index, word)
                            }
                        }
                    }
                }
            }
        }
        // Drawn after the Column in the same Box, so it overlaps the bottom of the cards.
        if (showPlayerBar) {
            Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                // Selection mode takes the player bar's slot. With 3 words selected, the bar shows
                // 3 and its next action calls onAddToVocabulary.
                if (vocabularySelection.isActive) {
                    CratVocabularySelectionBar(
                        selectedCount = vocabularySelection.count,
                        itemName = AppStrings.get(R.string.learning_crat_home_screen_df99cc79),
                        onNext = onAddToVocabulary,
                        floating = true,
                    )
                } else {
                    // The options callback only sets showPlayerOptions to true; whoever reads that
                    // flag must reset it.
                    CratResponsivePlayerBar(
                        playerTitle,
                        playerSubtitle,
                        isPlaying,
                        { showPlayerOptions.value = true },
                        onTogglePlayback,
                    )
                }
            }
        }
    }
}
