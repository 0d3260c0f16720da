/*
 * Holds the state of the Jyutping lookup screen and routes the content's callbacks to lookup,
 * history and audio playback. The query and the status flags are kept with rememberSaveable, while
 * results, history and the running job live only in memory. Each submission cancels the previous
 * job and launches a new coroutine. performSearch compares its own Job with searchJob before it
 * publishes results, errors or the loading flag, so a replaced lookup cannot overwrite a newer
 * one. Audio stops when a search starts and when the screen leaves composition.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.rememberYypUiMetrics

/**
 * Renders the Jyutping lookup page with its top bar and search content.
 */
@Composable
fun JyutpingScreen(
    session: AuthSession,
    wordAudioType: String,
    rubyPinyinScheme: RubyPinyinScheme,
    rubyTokenAnnotationStyle: RubyTokenDisplayStyle,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val applicationContext = context.applicationContext
    // The store is rebuilt when the username changes, and history below is reloaded for the same
    // key, so each account sees its own entries.
    val historyStore = remember(session.username, applicationContext) {
        JyutpingHistoryStore(applicationContext, session)
    }
    val service = remember { JyutpingService() }
    val audioPlayer = remember { RemoteSpeechAudioPlayer() }
    // Stops any remote audio still playing when this screen leaves composition.
    DisposableEffect(audioPlayer) {
        onDispose { audioPlayer.stop() }
    }
    val colors = jyutpingLookupColors()
    val metrics = rememberYypUiMetrics()

    var query by rememberSaveable { mutableStateOf("") }
    var results by remember { mutableStateOf<List<JyutpingCharacterGroup>>(emptyList()) }
    var history by remember(session.username) {
        mutableStateOf(historyStore.load())
    }
    var hasSearched by rememberSaveable { mutableStateOf(false) }
    var errorMessage by rememberSaveable { mutableStateOf("") }
    var isLoading by rememberSaveable { mutableStateOf(false) }
    var playingPinyin by rememberSaveable { mutableStateOf("") }
    // Identifies the only search whose outcome may still be written to screen state; performSearch
    // checks it by identity.
    var searchJob by remember { mutableStateOf<Job?>(null) }

    suspend fun performSearch(submittedInput: String = query) {
        // Input that is blank after trimming, such as "   ", clears earlier results and shows a
        // prompt without calling the service.
        val normalizedInput = submittedInput.trim()
        if (normalizedInput.isEmpty()) {
            results = emptyList()
            hasSearched = false
            errorMessage = AppStrings.get(R.string.learning_jyutping_screen_55dfad95)
            return
        }
        // The limit applies to the trimmed text and counts UTF-16 chars, so "  abc  " passes as
        // length 3 while an 11-character query is rejected.
        if (normalizedInput.length > 10) {
            results = emptyList()
            hasSearched = false
            errorMessage = AppStrings.get(R.string.learning_jyutping_screen_974c73d8)
            return
        }

        // Writes the trimmed text back, so the field and later default submissions use it; a
        // history entry submitted by tap also lands here.
        query = normalizedInput
        isLoading = true
        hasSearched = true
        errorMessage = ""
        results = emptyList()
        // Old tokens vanish with the cleared results, so playback and its highlight are reset too.
        audioPlayer.stop()
        playingPinyin = ""

        try {
            val lookedUp = service.lookup(query = normalizedInput, session = session)
            // If another submission replaced searchJob while the lookup was suspended, this stale
            // result is dropped and history is left unchanged.
            if (currentCoroutineContext()[Job] !== searchJob) return
            results = lookedUp
            // History is only written after a successful, still-current lookup; the store's
            // returned list replaces the shown one.
            history = historyStore.save(normalizedInput)
        } catch (error: Exception) {
            // Cancellation is rethrown so a cancelled search ends normally instead of showing an
            // error message.
            if (error is CancellationException) throw error
            if (currentCoroutineContext()[Job] === searchJob) {
                errorMessage = error.message ?: AppStrings.get(R.string.learning_jyutping_screen_903e45ab)
            }
        } finally {
            // A replaced job leaves isLoading alone because the newer search owns that flag.
            if (currentCoroutineContext()[Job] === searchJob) isLoading = false
        }
    }

    // The default reads query at call time, so the search button submits whatever the field holds.
    fun submitSearch(nextQuery: String = query) {
        searchJob?.cancel()
        searchJob = scope.launch {
            performSearch(nextQuery)
        }
    }

    // Tapping the token that is already playing stops playback instead of restarting it.
    fun playPinyin(token: String) {
        val normalizedToken = token.trim()
        if (normalizedToken.isEmpty()) {
            return
        }
        if (playingPinyin == normalizedToken) {
            audioPlayer.stop()
            playingPinyin = ""
            return
        }
        // playingPinyin changes only when play reports that playback started, so the highlight
        // follows actual playback.
        val didStartPlaying = audioPlayer.play(AppConfig.wordAudioUrl(normalizedToken, wordAudioType))
        if (didStartPlaying) {
            playingPinyin = normalizedToken
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(text = AppStrings.get(R.string.learning_jyutping_screen_title))
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.pageBackground)
            )
        }
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.pageBackground)
                .padding(innerPadding)
        ) {
            // The content composable keeps no search state of its own; it reads these values and
            // reports every user action through the callbacks.
            JyutpingLookupContent(
                metrics = metrics,
                colors = colors,
                query = query,
                onQueryChange = { query = it },
                isLoading = isLoading,
                hasSearched = hasSearched,
                errorMessage = errorMessage,
                results = results,
                history = history,
                playingPinyin = playingPinyin,
                rubyPinyinScheme = rubyPinyinScheme,
                rubyTokenAnnotationStyle = rubyTokenAnnotationStyle,
                onSearch = { submitSearch() },
                onHistoryClick = { submitSearch(it) },
                onPinyinClick = { playPinyin(it) }
            )
        }
    }
}
