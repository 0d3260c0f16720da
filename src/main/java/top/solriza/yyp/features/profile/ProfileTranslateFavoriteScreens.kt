package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.AppMembershipPromptDialog
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.features.translate.TranslatePlaybackSettingsStore
import top.solriza.yyp.features.translate.TranslateService

@Composable
fun ProfileTranslateFavoriteListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: ProfileService = remember { ProfileService() },
    translateService: TranslateService = remember { TranslateService() },
    viewModel: ProfileTranslateFavoriteListViewModel = viewModel(key = "profile-translate-favorites"),
) {
    val context = LocalContext.current
    val toastHostState = LocalAppToastHostState.current
    val clipboardManager = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val playbackSettingsStore = remember(context) { TranslatePlaybackSettingsStore(context) }
    val audioUrlCache = remember { mutableStateMapOf<String, String>() }
    var playbackSettings by remember { mutableStateOf(playbackSettingsStore.load()) }
    // Keyed by openid, so switching accounts starts at non-VIP until the fetch above completes.
    var isVip by rememberSaveable(session?.openid) { mutableStateOf(false) }
    var pendingDeleteItem by remember { mutableStateOf<TranslateFavoriteItem?>(null) }
    var notice by remember { mutableStateOf<TranslateFavoriteNotice?>(null) }
    val localeRevision = AppStrings.localeRevision
    // Notices and errors hold text from the old locale, so a locale change drops them.
    LaunchedEffect(localeRevision) {
        notice = null
        viewModel.clearTransientErrors()
    }
    // An empty string means no item is synthesizing; the playing ids below use the same
    // convention.
    var synthesizingUuid by remember { mutableStateOf("") }
    var playingUuid by remember { mutableStateOf("") }
    var playingAudioKey by remember { mutableStateOf("") }
    var playbackGeneration by remember { mutableIntStateOf(0) }

    // On a playback error the cached URL for that audio key is removed, so the next attempt
    // fetches it again.
    val audioPlayer = remember {
        RemoteSpeechAudioPlayer(
            onPlaybackComplete = {
                playingUuid = ""
                playingAudioKey = ""
            },
            onError = { message ->
                audioUrlCache.remove(playingAudioKey)
                playingUuid = ""
                playingAudioKey = ""
                notice = TranslateFavoriteNotice(AppStrings.get(R.string.shell_61c433a3109b), message)
            },
        )
    }

    // Drops cached audio and stops any playback in progress; bumping the generation invalidates pending syntheses.
    fun resetPlaybackState() {
        audioUrlCache.clear()
        playbackGeneration += 1
        synthesizingUuid = ""
        audioPlayer.stop()
        playingUuid = ""
        playingAudioKey = ""
    }

    // Playback stops when the screen leaves composition.
    DisposableEffect(audioPlayer) {
        onDispose { audioPlayer.stop() }
    }
    // Keyed on openid only, so a token refresh for the same user keeps the loaded list.
    LaunchedEffect(session?.openid) {
        viewModel.loadIfNeeded(session, service)
    }
    LaunchedEffect(session?.openid, session?.token) {
        val currentSession = session
        // A failed VIP lookup counts as non-VIP, and no session is always non-VIP.
        val vipEnabled = currentSession != null && runCatching { translateService.fetchVipStatus(currentSession) }.getOrDefault(false)
        // Cached audio and pending syntheses are discarded only when VIP status actually flips.
        if (isVip != vipEnabled) {
            isVip = vipEnabled
            resetPlaybackState()
        }
        playbackSettings = playbackSettingsStore.load()
    }
    ProfileScaffold(AppStrings.get(R.string.shell_61c433a3109b), onBack) { modifier ->
        when {
            session == null -> TranslateFavoriteStateMessage(authRequiredText(), modifier, actionText = retryText(), onAction = { viewModel.load(null, service) })
            // Full-screen loading and error views appear only when no items exist; otherwise the
            // list stays visible.
            uiState.isInitialLoading && uiState.items.isEmpty() -> TranslateFavoriteLoading(modifier)
            uiState.isInitialError && uiState.items.isEmpty() -> TranslateFavoriteStateMessage(uiState.initialError ?: loadErrorText(), modifier, actionText = retryText(), onAction = { viewModel.load(session, service) })
            else -> LazyColumn(state = listState, contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), modifier = modifier.fillMaxSize()) {
                // Rows are keyed by uuid, and LazyColumn throws if two items share one.
                itemsIndexed(items = uiState.items, key = { _, favoriteItem -> favoriteItem.uuid }) { index, favoriteItem ->
                    TranslateFavoriteRow(favoriteItem, index, uiState, viewModel, session, service, isVip, synthesizingUuid, playingUuid, scope, translateService, clipboardManager, { text -> toastHostState.show(text) }, onOpenProductPath, audioUrlCache, { notice = it }, { playingAudioKey = it }, { playbackSettings = it }, playbackGeneration, playbackSettings, audioPlayer, { pendingDeleteItem = it })
                }
                // The footer exists only while a page is loading or has failed.
                if (uiState.isLoadingMore || uiState.loadMoreError != null) item {
                    TranslateFavoriteFooter(uiState.isLoadingMore, uiState.loadMoreError, onRetry = { viewModel.loadNextPage(session, service) })
                }
            }
        }

        // Auto-paging runs only while the list itself is shown, not the loading, error or sign-in
        // views.
        if (session != null && !uiState.isInitialLoading && !uiState.isInitialError && uiState.items.isNotEmpty()) {
            // Paging state is among the keys, so after each page or error change the flow restarts
            // and re-emits the current value, bypassing distinctUntilChanged. A list still
            // scrolled to the end therefore asks for the next page again.
            LaunchedEffect(listState, uiState.items.size, uiState.page, uiState.hasNextPage, uiState.isLoadingMore, uiState.loadMoreError) {
                snapshotFlow {
                    val layoutInfo = listState.layoutInfo
                    val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                    // Within one screen of the end counts as reached, and the footer is counted in
                    // totalItemsCount. Example: 20 items and 5 visible means the row at index 15
                    // or later being last visible triggers loading. With nothing laid out, -1
                    // never reaches the threshold.
                    lastVisibleIndex >= layoutInfo.totalItemsCount - layoutInfo.visibleItemsInfo.size
                }
                    .distinctUntilChanged()
                    .collectLatest { reachedEnd -> if (reachedEnd) viewModel.loadNextPage(session, service) }
            }
        }
    }

    pendingDeleteItem?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDeleteItem = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.remove(target, session, service) {
                        // The removed row may have been playing or synthesizing, so all playback
                        // state is reset.
                        pendingDeleteItem = null
                        resetPlaybackState()
                        synthesizingUuid = ""
                    }
                }) { confirmButtonLabel() }
            },
            dismissButton = { TextButton(onClick = { pendingDeleteItem = null }) { dismissButtonLabel() } },
            title = { titleLabel() },
            text = { Text("${AppStrings.get(R.string.shell_d27c61af7c90)}${target.result.trim().takeIf { it.isNotBlank() }?.let { "\n$it" }.orEmpty()}") },
        )
    }

    // A membership notice gets the join prompt; every other notice uses a plain dialog.
    notice?.let { current ->
        if (current.opensMembership) {
            AppMembershipPromptDialog(
                title = AppStrings.get(R.string.shell_10aab986c294),
                message = current.message,
                onDismiss = { notice = null },
                onJoinMembership = {
                    notice = null
                    onOpenProductPath("/products/membership")
                },
            )
        } else {
            AlertDialog(
                onDismissRequest = { notice = null },
                confirmButton = { TextButton(onClick = { notice = null }) { confirmNoticeLabel() } },
                title = { Text(current.title) },
                text = { Text(current.message) },
            )
        }
    }
}
