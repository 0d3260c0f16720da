package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypUiMetrics

private val panelShape = RoundedCornerShape(8.dp)

/**
 * Trims before truncating, so leading or trailing spaces never use up the 10-character limit; "
 * nei5 " becomes "nei5".
 */
internal fun limitJyutpingInput(value: String): String = value.trim().take(10)

/**
 * Marked composable, so it can only be called from composition, where the AppColors values are
 * resolved.
 */
@Composable
internal fun jyutpingLookupColors(): JyutpingLookupColors = JyutpingLookupColors(
    pageBackground = AppColors.groupedBackground,
    surface = AppColors.surface,
    secondarySurface = AppColors.secondarySurface,
    stateSurface = AppColors.dynamic(Color(0xFFF8FAFC), Color(0xFF20242D)),
    stroke = AppColors.subtleStroke,
    separator = AppColors.separator,
    primaryText = AppColors.primaryText,
    secondaryText = AppColors.secondaryText,
    tertiaryText = AppColors.tertiaryText,
    accent = AppColors.brand,
    disabledButton = AppColors.dynamic(Color(0xFFE5E7EB), Color(0xFF3A4352)),
    disabledContent = AppColors.dynamic(Color(0xFFB7BCC5), Color(0xFF64748B)),
)

/** The page's bar: the lookup title and a back arrow on the page background. */
@Composable
internal fun jyutpingTopBar(
    colors: JyutpingLookupColors,
    onBack: () -> Unit,
) {
    CenterAlignedTopAppBar(
        title = `ComposableSingletons$JyutpingScreenKt`.`lambda$864976396`,
        navigationIcon = {
            IconButton(onClick = onBack, content = `ComposableSingletons$JyutpingScreenKt`.`lambda$931776172`)
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = colors.pageBackground,
            titleContentColor = colors.primaryText,
            navigationIconContentColor = colors.accent,
        ),
    )
}

/**
 * The search panel above the lookup body. At 720dp and wider the body lays its cards out in
 * columns; the whole page scrolls as one.
 */
@Composable
internal fun jyutpingContent(
    colors: JyutpingLookupColors,
    metrics: YypUiMetrics,
    query: String,
    isLoading: Boolean,
    hasSearched: Boolean,
    playingPinyin: String,
    pinyinScheme: RubyPinyinScheme?,
    rubyDisplayStyle: RubyTokenDisplayStyle?,
    error: String,
    results: List<JyutpingCharacterGroup>,
    history: List<String>,
    padding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onClearHistory: () -> Unit,
    onPlay: (String) -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        val expanded = maxWidth >= 720.dp
        Column(
            modifier = Modifier
                .widthIn(max = 1040.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = metrics.pageHorizontalPadding, vertical = metrics.scaled(12.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.contentSpacing),
        ) {
            PanelSurface(colors = colors) {
                SearchPanelRow(
                    metrics = metrics,
                    colors = colors,
                    loading = isLoading,
                    onSearch = { onSearch(query) },
                    query = query,
                    onQueryChange = onQueryChange,
                )
            }
            JyutpingContent(
                isLoading = isLoading,
                hasSearched = hasSearched,
                errorMessage = error,
                results = results,
                history = history,
                playingPinyin = playingPinyin,
                expanded = expanded,
                pinyinScheme = pinyinScheme ?: RubyPinyinScheme.JYUTPING,
                rubyDisplayStyle = rubyDisplayStyle ?: RubyTokenDisplayStyle.ANNOTATED,
                colors = colors,
                onHistoryClick = onSearch,
                onClearHistory = onClearHistory,
                onPlay = onPlay,
            )
        }
    }
}

/**
 * Blank input, or input over 10 characters after trimming, clears the results and shows a message
 * without a lookup. The state comes in as values with a setter each; history is saved only after
 * the lookup returns, and the list the store returns replaces the shown one.
 */
internal suspend fun performSearch(
    player: RemoteSpeechAudioPlayer,
    service: JyutpingService,
    session: AuthSession?,
    historyStore: JyutpingHistoryStore,
    query: String,
    results: List<JyutpingCharacterGroup>,
    hasSearched: Boolean,
    error: String,
    isLoading: Boolean,
    playingPinyin: String,
    history: () -> List<String>,
    historyUpdate: (List<String>) -> Unit,
    queryUpdate: (String) -> Unit,
    resultsUpdate: (List<JyutpingCharacterGroup>) -> Unit,
    hasSearchedUpdate: (Boolean) -> Unit,
    errorUpdate: (String) -> Unit,
    isLoadingUpdate: (Boolean) -> Unit,
    playingPinyinUpdate: (String) -> Unit,
    text: String,
) {
    val normalizedInput = text.trim()
    if (normalizedInput.isEmpty()) {
        resultsUpdate(emptyList())
        hasSearchedUpdate(false)
        errorUpdate(AppStrings.get(R.string.learning_jyutping_screen_55dfad95))
        return
    }
    if (normalizedInput.length > 10) {
        resultsUpdate(emptyList())
        hasSearchedUpdate(false)
        errorUpdate(AppStrings.get(R.string.learning_jyutping_screen_974c73d8))
        return
    }
    // The trimmed text goes back into the field, so it shows exactly what was looked up. Stale
    // results and playback are cleared first, so no highlight points at the previous lookup.
    queryUpdate(normalizedInput)
    isLoadingUpdate(true)
    hasSearchedUpdate(true)
    errorUpdate("")
    resultsUpdate(emptyList())
    player.stop()
    playingPinyinUpdate("")
    try {
        resultsUpdate(service.lookup(characters = normalizedInput, session = session))
        historyUpdate(historyStore.save(normalizedInput))
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        errorUpdate(exception.message ?: AppStrings.get(R.string.learning_jyutping_screen_903e45ab))
    } finally {
        // A search cancelled by a newer one leaves the loading state to that search.
        if (currentCoroutineContext().isActive) isLoadingUpdate(false)
    }
}

/**
 * Tapping the reading that is already playing stops it; a reading is marked playing only when the
 * player accepted its URL.
 */
internal fun playPinyin(
    audioPlayer: RemoteSpeechAudioPlayer,
    voiceFolder: String,
    playingPinyin: MutableState<String>,
    pinyin: String,
) {
    val normalizedPinyin = pinyin.trim()
    if (normalizedPinyin.isEmpty()) return
    if (playingPinyin.value == normalizedPinyin) {
        audioPlayer.stop()
        playingPinyin.value = ""
        return
    }
    if (audioPlayer.play(AppConfig.wordAudioUrl(normalizedPinyin, voiceFolder))) {
        playingPinyin.value = normalizedPinyin
    }
}
