/*
 * Shows the Jyutping lookup screen and owns all of its state: query, results, history, loading
 * flag, error text and the reading being played. Each search goes through the local performSearch,
 * which hands the current values and setter lambdas to the shared performSearch so that function
 * can write results back into this screen. A search starts once for a non-empty initial text and
 * again on each submit from the content, and a new submit cancels the previous job. The audio
 * player is created once and released when the screen leaves composition.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

@Composable
fun JyutpingScreen(
    session: AuthSession?,
    initialText: String = "",
    pinyinScheme: RubyPinyinScheme? = RubyPinyinScheme.JYUTPING,
    rubyDisplayStyle: RubyTokenDisplayStyle? = RubyTokenDisplayStyle.ANNOTATED,
    voiceFolder: String? = "neoi",
    onBack: () -> Unit
) {
    // Remembered with no keys, so one service serves every search on this screen.
    val service = remember { JyutpingService() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val colors = jyutpingLookupColors()
    val metrics = LocalYypUiMetrics.current
    // Keyed on the context, so a new context gets a new store, and history reads and writes stay
    // on the current one.
    val historyStore = remember(context) { JyutpingHistoryStore(context) }
    // Keyed on the initial text, so a new initial text resets the query; it is cut by
    // limitJyutpingInput just as typed input is.
    var query by rememberSaveable(initialText) { mutableStateOf(limitJyutpingInput(initialText)) }
    var results by remember { mutableStateOf(emptyList<JyutpingCharacterGroup>()) }
    // History is read from the store only on first composition; later changes arrive through
    // historyUpdate or the clear action.
    var history by remember { mutableStateOf(historyStore.load()) }
    var isLoading by remember { mutableStateOf(false) }
    // The search in flight; a new search cancels it, so an older answer never replaces a newer one.
    var searchJob by remember { mutableStateOf<Job?>(null) }
    var hasSearched by rememberSaveable { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    LearningLanguageEffect {
        error = ""
    }
    // The holder itself goes to PinyinPlaybackHandler, which marks and clears the playing reading.
    val playingPinyinState = rememberSaveable { mutableStateOf("") }
    var playingPinyin by playingPinyinState
    // Reset whenever the initial text changes, so each new initial text is searched once.
    var didSearchInitialQuery by rememberSaveable(initialText) { mutableStateOf(false) }
    // The callbacks write screen state, so the end of playback or a playback error clears the
    // highlighted reading, and an error also shows its message.
    val player = remember {
        RemoteSpeechAudioPlayer(
            onPlaybackEnded = {
                playingPinyin = ""
            },
            onPlaybackError = { message ->
                playingPinyin = ""
                error = message
            }
        )
    }

    // Ties the player's release to this screen leaving composition.
    DisposableEffect(player) {
        onDispose {
            player.release()
        }
    }

    // The plain values are read when this is called, and the lambdas read or write the live state,
    // so the shared function sees current history and its updates reach the screen.
    suspend fun performSearch(text: String) {
        performSearch(
            player = player,
            service = service,
            session = session,
            historyStore = historyStore,
            query = query,
            results = results,
            hasSearched = hasSearched,
            error = error,
            isLoading = isLoading,
            playingPinyin = playingPinyin,
            history = { history },
            historyUpdate = { history = it },
            queryUpdate = { query = it },
            resultsUpdate = { results = it },
            hasSearchedUpdate = { hasSearched = it },
            errorUpdate = { error = it },
            isLoadingUpdate = { isLoading = it },
            playingPinyinUpdate = { playingPinyin = it },
            text = text
        )
    }

    // The flag is set before the search suspends and is kept across recreation, so after a
    // rotation with initial text "nei5" the search does not run a second time.
    LaunchedEffect(initialText) {
        val limitedInitialText = limitJyutpingInput(initialText)
        if (!didSearchInitialQuery && limitedInitialText.isNotEmpty()) {
            didSearchInitialQuery = true
            performSearch(limitedInitialText)
        }
    }

    Scaffold(
        topBar = {
            jyutpingTopBar(
                colors = colors,
                onBack = onBack
            )
        },
        containerColor = colors.pageBackground
    ) { padding ->
        jyutpingContent(
            colors = colors,
            metrics = metrics,
            query = query,
            isLoading = isLoading,
            hasSearched = hasSearched,
            playingPinyin = playingPinyin,
            pinyinScheme = pinyinScheme,
            rubyDisplayStyle = rubyDisplayStyle,
            error = error,
            results = results,
            history = history,
            padding = padding,
            onQueryChange = { query = limitJyutpingInput(it) },
            onSearch = { text ->
                searchJob?.cancel()
                searchJob = scope.launch { performSearch(text) }
            },
            // The list was read from the store once, so both the store and the shown list are
            // emptied.
            onClearHistory = {
                historyStore.clear()
                history = emptyList()
            },
            onPlay = remember(player, voiceFolder) {
                // Remembered on player and voiceFolder, so the handler is only rebuilt when one
                // changes; a null folder falls back to "neoi".
                PinyinPlaybackHandler(player, voiceFolder ?: "neoi", playingPinyinState)
            }
        )
    }
}
