/*
 * Shows one vocabulary list's entries, fetched through VocabularyService for the signed-in user
 * and the given uuid, with audio playback and a shortcut to add a word to the notebook.
 * VocabularyDetailScreen owns all the state: it loads the detail in a LaunchedEffect, tracks which
 * key is loaded or loading so a recomposition does not refetch, and forces a fresh fetch when the
 * retry counter changes. The content composable picks a loading, error, empty or list view from
 * that state. Item and example cards build string play keys that VocabularyPlaybackController
 * reports back as playingKey, which decides which button shows a stop icon.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * Read through a composable getter so the colour comes from VocabularyColors at composition time.
 */
private val VocabularyDetailBackground: Color
    @Composable get() = VocabularyColors.pageBackground

private val VocabularyDetailSecondaryText: Color
    @Composable get() = VocabularyColors.secondaryText

@Composable
fun VocabularyDetailScreen(
    session: AuthSession?,
    uuid: String,
    fallbackName: String,
    onBack: () -> Unit,
    onOpenAdd: (String, String) -> Unit,
    service: VocabularyService = remember { VocabularyService() }
) {
    // Nothing until the first fetch succeeds; set back to null on any fetch failure.
    var detail by remember { mutableStateOf<VocabularyDetail?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf("") }
    // Hands LearningLanguageEffect a callback that blanks the error text.
    LearningLanguageEffect { errorMessage = "" }
    // Bumped by the retry buttons; the load effect treats any difference from handledReloadSerial
    // as a forced reload.
    var reloadSerial by remember { mutableIntStateOf(0) }
    var handledReloadSerial by remember { mutableIntStateOf(0) }
    // Hold taskKey values: the one whose detail is on screen and the one currently being fetched,
    // or empty for none.
    var loadedDetailKey by remember { mutableStateOf("") }
    var loadingDetailKey by remember { mutableStateOf("") }
    // Set by the playback controller's callback; compared with the word and example keys built in
    // the cards.
    var playingKey by remember { mutableStateOf<String?>(null) }
    var dialogMessage by remember { mutableStateOf("") }
    // Same callback pattern as for errorMessage, here blanking the playback error dialog.
    LearningLanguageEffect { dialogMessage = "" }
    val context = LocalContext.current
    // Identifies the fetch target as openid plus trimmed uuid, for example a null session and uuid
    // " 42 " give "|42", so a change of user or list starts a new load.
    val taskKey = remember(session?.openid, uuid) { "${session?.openid.orEmpty()}|${uuid.trim()}" }
    // One controller per context; its callbacks write straight into this screen's state, so
    // playback changes and errors recompose the screen.
    val controller = remember(context) {
        VocabularyPlaybackController(context, onPlayingChanged = { playingKey = it }, onError = { dialogMessage = it })
    }

    // Returns true on success; on failure it clears detail and stores the exception message, or a
    // localized fallback when the message is null.
    suspend fun loadDetail(): Boolean {
        isLoading = true; errorMessage = ""
        // Cancellation is rethrown so a cancelled effect ends quietly instead of showing an error;
        // finally still turns isLoading off.
        return try { detail = service.fetchDetail(session, uuid); true }
        catch (exception: CancellationException) { throw exception }
        catch (exception: Exception) { detail = null; errorMessage = exception.message ?: AppStrings.get(R.string.learning_vocabulary_detail_screen_abc7da3d); false }
        finally { isLoading = false }
    }

    // Skips keys that are already loaded or loading, unless a reload is forced.
    suspend fun loadDetailIfNeeded(force: Boolean = false) {
        // Without force, a key already shown or already being fetched is skipped; for example a
        // recomposition with the same "abc|42" does not refetch.
        if (!force && (loadedDetailKey == taskKey || loadingDetailKey == taskKey)) return
        loadingDetailKey = taskKey
        val loaded = loadDetail()
        // When a forced retry fails for the key that was loaded, the loaded mark is dropped so a
        // later unforced run fetches again rather than skipping.
        if (loaded) loadedDetailKey = taskKey else if (force && loadedDetailKey == taskKey) loadedDetailKey = ""
        // Cleared only if the loading mark still holds this run's key.
        if (loadingDetailKey == taskKey) loadingDetailKey = ""
    }

    // Runs again when either the target or the retry counter changes; at start both counters are
    // 0, so the first load is unforced.
    LaunchedEffect(taskKey, reloadSerial) {
        val force = reloadSerial != handledReloadSerial
        loadDetailIfNeeded(force)
        // Recorded only after the load finishes, so until then the same serial still counts as a
        // pending forced reload.
        handledReloadSerial = reloadSerial
    }
    // Releases the player when the screen leaves composition or the controller is replaced.
    DisposableEffect(controller) { onDispose { controller.release() } }

    // Read once here for the Scaffold container and read again for the inner Box.
    val background = VocabularyDetailBackground
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(AppStrings.get(R.string.learning_vocabulary_detail_screen_title)) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.common_back)) } }
            )
        },
        containerColor = background
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().background(VocabularyDetailBackground).padding(innerPadding), contentAlignment = Alignment.TopCenter) {
            // Retry only bumps reloadSerial; the reload itself happens in the keyed
            // LaunchedEffect.
            VocabularyDetailContent(detail, isLoading, errorMessage, playingKey, { reloadSerial += 1 }, { key, segments -> controller.toggle(key, segments) }, onOpenAdd)
        }
    }
    // Shown whenever a playback error message is present; dismissing blanks the message, which
    // hides the dialog.
    if (dialogMessage.isNotBlank()) VocabularyMessageDialog(AppStrings.get(R.string.learning_crat_test_screen_93564a7c), dialogMessage) { dialogMessage = "" }
}

/**
 * Lays out the list within a width cap of 760dp, using tighter padding and spacing on a narrow
 * viewport.
 */
@Composable
private fun VocabularyDetailContent(detail: VocabularyDetail?, isLoading: Boolean, errorMessage: String, playingKey: String?, onRetry: () -> Unit, onPlay: (String, List<VocabularySegment>) -> Unit, onOpenAdd: (String, String) -> Unit) {
    val compact = LocalYypUiMetrics.current.isNarrowViewport
    LazyColumn(modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(horizontal = if (compact) 10.dp else 16.dp), verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 14.dp)) {
        // The hero header appears only on wide layouts.
        if (!compact) item { HeroHeader() }
        when {
            isLoading -> item { DetailStateCard(AppStrings.get(R.string.learning_vocabulary_detail_screen_d0a48c30)) }
            errorMessage.isNotBlank() -> item { DetailMessageCard(AppStrings.get(R.string.learning_vocabulary_detail_screen_74f85635), errorMessage, AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d), onRetry) }
            // A null detail or one with no items both show the empty card, which also offers
            // retry.
            detail == null || detail.items.isEmpty() -> item { DetailMessageCard(AppStrings.get(R.string.learning_vocabulary_detail_screen_16673235), AppStrings.get(R.string.learning_vocabulary_detail_screen_7a0ccc7c), AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d), onRetry) }
            else -> itemsIndexed(detail.items, key = { index, item -> "vocabulary-detail-$index-${item.word}-${item.meaning}" }) { index, item ->
                VocabularyDetailItemCard(item, index, playingKey, onPlay, onOpenAdd)
            }
        }
        // The trailing spacer is added in every state.
        item { Spacer(Modifier.height(if (compact) 12.dp else 24.dp)) }
    }
}

/**
 * Builds play keys from the item index so they stay distinct across the list; the controller gets
 * the same key it later reports as playing.
 */
@Composable
private fun VocabularyDetailItemCard(item: VocabularyDetailItem, itemIndex: Int, playingKey: String?, onPlay: (String, List<VocabularySegment>) -> Unit, onOpenAdd: (String, String) -> Unit) {
    val compact = LocalYypUiMetrics.current.isNarrowViewport
    // The "word-" prefix keeps word keys apart from example keys such as "example-2-0" for item
    // 2's first example.
    val wordKey = "word-$itemIndex"
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface)) {
        Column(modifier = Modifier.padding(if (compact) 12.dp else 16.dp), verticalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                VocabularyRubyLine(item.segments, item.word, Modifier.weight(1f), allowWrap = compact)
                // The same playingKey test picks both the icon and the spoken description, so the
                // two stay in step.
                PlaybackIconButton(playingKey == wordKey, if (playingKey == wordKey) AppStrings.get(R.string.learning_vocabulary_detail_screen_ff86bc19, item.word) else AppStrings.get(R.string.learning_vocabulary_detail_screen_bf396a0a, item.word)) { onPlay(wordKey, item.segments) }
            }
            // Passes the word with its pinyinForNotebook, not the displayed segments.
            Button(onClick = { onOpenAdd(item.word, item.pinyinForNotebook) }, modifier = Modifier.fillMaxWidth()) { Text(AppStrings.get(R.string.learning_vocabulary_detail_screen_2c44b442)) }
            // Meaning and tips are shown only when not blank; usage examples add a divider and
            // heading only when the list is non-empty.
            if (item.meaning.isNotBlank()) DetailTextBlock(AppStrings.get(R.string.learning_vocabulary_detail_screen_2bd71c5a), item.meaning)
            if (item.tips.isNotBlank()) DetailTextBlock(AppStrings.get(R.string.learning_vocabulary_detail_screen_ab3656a9), item.tips)
            if (item.usage.isNotEmpty()) {
                HorizontalDivider()
                Text(AppStrings.get(R.string.learning_vocabulary_detail_screen_d9706409), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                item.usage.forEachIndexed { exampleIndex, example ->
                    val exampleKey = "example-$itemIndex-$exampleIndex"
                    UsageExampleRow(example, playingKey == exampleKey) { onPlay(exampleKey, example.segments) }
                }
            }
        }
    }
}

/**
 * One example: play button on the left, ruby text with the Cantonese sentence, and an optional
 * Chinese line below.
 */
@Composable
private fun UsageExampleRow(example: VocabularyUsageExample, isPlaying: Boolean, onPlay: () -> Unit) {
    val compact = LocalYypUiMetrics.current.isNarrowViewport
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = VocabularyColors.secondarySurface) {
        Row(modifier = Modifier.padding(if (compact) 8.dp else 12.dp), verticalAlignment = Alignment.Top) {
            PlaybackIconButton(isPlaying, AppStrings.get(if (isPlaying) R.string.learning_vocabulary_detail_screen_390187de else R.string.learning_vocabulary_detail_screen_5bb13bc6), onPlay)
            Column(modifier = Modifier.weight(1f).padding(start = 4.dp), verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp)) {
                // Always allowed to wrap, unlike the headword line, which wraps only in compact
                // mode.
                VocabularyRubyLine(example.segments, example.cantonese, allowWrap = true)
                if (example.chinese.isNotBlank()) Text(example.chinese, color = VocabularyDetailSecondaryText, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * A label over a body text, used for the meaning and tips sections.
 */
@Composable
private fun DetailTextBlock(title: String, text: String) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(title, color = VocabularyDetailSecondaryText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        Text(text, color = VocabularyColors.primaryText, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Stop icon while this key is playing, play icon otherwise; the click goes to the controller's
 * toggle either way.
 */
@Composable
private fun PlaybackIconButton(isPlaying: Boolean, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(
            imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
            contentDescription = contentDescription,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

/** The wide-screen header above the items: what the page offers. */
@Composable
private fun HeroHeader() {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(AppStrings.get(R.string.learning_vocabulary_detail_screen_9c23ee67), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
        Text(AppStrings.get(R.string.learning_vocabulary_detail_screen_hero_hint), color = VocabularyDetailSecondaryText)
    }
}

/**
 * A spinner beside a message, with padding that shrinks on narrow viewports.
 */
@Composable
internal fun DetailStateCard(message: String) {
    val compact = LocalYypUiMetrics.current.isNarrowViewport
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface)) {
        Row(modifier = Modifier.padding(if (compact) 16.dp else 28.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator()
            Text(message, modifier = Modifier.padding(start = 12.dp))
        }
    }
}

/**
 * A centred card with a title, message and one text action, used for both the error and empty
 * states with retry as the action.
 */
@Composable
private fun DetailMessageCard(title: String, message: String, actionText: String, onAction: () -> Unit) {
    val compact = LocalYypUiMetrics.current.isNarrowViewport
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface)) {
        Column(modifier = Modifier.padding(if (compact) 16.dp else 24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(message, color = VocabularyDetailSecondaryText)
            TextButton(onClick = onAction) { Text(actionText) }
        }
    }
}
