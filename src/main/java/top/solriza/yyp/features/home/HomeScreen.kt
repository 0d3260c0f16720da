/*
 * Renders the home screen and turns its taps into navigation, check-in audio playback or a dialog
 * message. HomeScreen collects HomeViewModel's uiState and splits the resolved sections into top
 * and other sections. It passes them, with the quick-form text and the playback flag, into
 * HomeAdaptiveScrollableContent, with all callbacks bundled in HomeContentActions. Those callbacks
 * reach openEntry, openNotice and submitQuickForm. Each one either records the target in the view
 * model and calls onOpenRoute, or hands a message to the navigationNotice state that the
 * AlertDialog shows. One RemoteSpeechAudioPlayer serves the check-in toggle, and openEntry and
 * openNotice stop it before they navigate.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.LocalYypDarkTheme
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypAdaptiveBox

/**
 * Entry composable for the home tab. It owns the transient UI state: quick-form text, dialog
 * message and playback flag. Loading, notices and recently used items stay in viewModel. A null
 * session is passed straight to loadIfNeeded and reload, so the screen also renders for a
 * signed-out user.
 */
@Composable
fun HomeScreen(
    session: AuthSession?,
    onOpenRoute: (AppRoute) -> Unit,
    onOpenProfile: () -> Unit,
    viewModel: HomeViewModel = rememberHomeViewModel(),
    scrollState: ScrollState = rememberScrollState(),
    bottomContentPadding: Dp = 0.dp,
) {
    // Context and toast host are read here because the audio player below is keyed on them and
    // reports playback errors through the toast host.
    val context = LocalContext.current
    val appToastHostState = LocalAppToastHostState.current
    val uriHandler = LocalUriHandler.current
    val uiState by viewModel.uiState.collectAsState()
    val isDarkTheme = LocalYypDarkTheme.current
    // Both system bars are drawn transparent over the background gradient, with dark icons exactly
    // when the theme is not dark.
    AppSystemBarsEffect(
        statusBarColor = Color.Transparent,
        navigationBarColor = Color.Transparent,
        lightStatusBars = !isDarkTheme,
        lightNavigationBars = !isDarkTheme,
        navigationBarContrastEnforced = false,
    )
    // A non-null value shows the AlertDialog at the end of this function. It uses plain remember
    // rather than rememberSaveable, so a pending message is dropped on activity recreation.
    var navigationNotice by remember { mutableStateOf<String?>(null) }
    val localeRevision = AppStrings.localeRevision
    // Runs on first composition and again whenever the locale revision changes. It clears the
    // dialog message and the configuration message so that text resolved in the previous language
    // does not stay on screen.
    LaunchedEffect(localeRevision) {
        navigationNotice = null
        viewModel.clearConfigMessage()
    }
    // The mode and both texts survive recreation through rememberSaveable. The two texts are held
    // separately, so switching tabs keeps whatever was typed in the other mode.
    var quickFormMode by rememberSaveable { mutableStateOf(HomeQuickFormMode.Translate) }
    var quickTranslateText by rememberSaveable { mutableStateOf("") }
    var quickDictionaryText by rememberSaveable { mutableStateOf("") }
    // True while the player is playing or buffering. The player callbacks reset it on end or
    // error, and the navigation helpers reset it through setPlaying.
    var isCheckinPlaying by remember { mutableStateOf(false) }
    // A new player is built only when context or toast host changes. The DisposableEffect below is
    // keyed on the same instance, so the replaced player is stopped.
    val audioPlayer = remember(context, appToastHostState) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackEnded = { isCheckinPlaying = false },
            onPlaybackError = { message ->
                isCheckinPlaying = false
                appToastHostState.show(message)
            },
            onPlaybackStateChanged = { isPlaying, isBuffering -> isCheckinPlaying = isPlaying || isBuffering },
        )
    }
    // Stops playback when the screen leaves composition or the player instance is replaced, so
    // check-in audio does not keep running off-screen.
    DisposableEffect(audioPlayer) {
        onDispose { audioPlayer.stop() }
    }
    // Sections are resolved once per configuration value. Any placement other than Top falls into
    // the main list, so a placement value not checked here still gets rendered below.
    val sections = remember(uiState.configuration) { uiState.configuration.resolvedSections() }
    val topSections = remember(sections) { sections.filter { it.placement == HomeSectionPlacement.Top } }
    val bottomSections = remember(sections) { sections.filter { it.placement != HomeSectionPlacement.Top } }
    // Recomputed only when the notice list or the dismissed ids change, so closing a notice
    // through markNoticeRead shows the next one only after uiState reflects it.
    val activeNotice = remember(uiState.notices, uiState.dismissedNoticeIds) {
        viewModel.firstUnreadNotice(uiState.notices, uiState.dismissedNoticeIds)
    }
    // Keyed on the configuration as well as the items, because the entries are resolved against
    // the current configuration.
    val recentlyUsed = remember(uiState.recentlyUsedItems, uiState.configuration) {
        viewModel.recentlyUsedEntries(uiState.recentlyUsedItems, uiState.configuration)
    }

    // Keyed on the openid, so signing in, signing out or switching accounts reruns loadIfNeeded. A
    // null session uses the key null.
    LaunchedEffect(session?.openid) {
        viewModel.loadIfNeeded(session)
    }

    // The gradient sits underneath, and the photo above it is drawn at
    // HomePalette.backgroundImageAlpha so the gradient shows through.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        HomePalette.pageBackgroundStart,
                        HomePalette.pageBackgroundMiddle,
                        HomePalette.pageBackgroundEnd,
                    ),
                ),
            ),
    ) {
        androidx.compose.foundation.Image(
            painter = painterResource(R.drawable.home_background),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(HomePalette.backgroundImageAlpha),
            contentScale = ContentScale.Crop,
        )
        // YypAdaptiveBox supplies adaptiveInfo, which both the title and the scrollable content
        // use to choose their layout.
        YypAdaptiveBox(modifier = Modifier.fillMaxSize()) { adaptiveInfo ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding(),
                verticalArrangement = Arrangement.Top,
            ) {
                // The title sits outside HomeAdaptiveScrollableContent, so it stays fixed while
                // scrollState moves only the content below it.
                HomeStickyTitle(adaptiveInfo)
                // In the actions, the translate text is cut to 50 characters and the dictionary
                // text to 10 as it is typed, so the saved state never holds longer input. Retrying
                // clears the configuration message before calling reload. Both navigation helpers
                // send their messages into navigationNotice.
                HomeAdaptiveScrollableContent(
                    adaptiveInfo = adaptiveInfo,
                    scrollState = scrollState,
                    session = session,
                    userInfo = uiState.userInfo,
                    configMessage = uiState.configMessage,
                    currentNotice = activeNotice,
                    topSections = topSections,
                    mainSections = bottomSections,
                    spotlightBanners = uiState.spotlightBanners,
                    recentlyUsedEntries = recentlyUsed,
                    quickFormMode = quickFormMode,
                    quickTranslateText = quickTranslateText,
                    quickDictionaryText = quickDictionaryText,
                    checkinSummary = uiState.checkinSummary,
                    isCheckinPlaying = isCheckinPlaying,
                    bottomContentPadding = bottomContentPadding,
                    actions = HomeContentActions(
                        onOpenProfile = onOpenProfile,
                        onOpenLogin = { onOpenRoute(AppRoutes.login) },
                        onRetryConfiguration = {
                            viewModel.clearConfigMessage()
                            viewModel.reload(session)
                        },
                        onOpenEntry = { openEntry(
                            entry = it,
                            player = audioPlayer,
                            onOpenRoute = onOpenRoute,
                            onNotice = { message -> navigationNotice = message },
                            viewModel = viewModel,
                            setPlaying = { value -> isCheckinPlaying = value },
                        ) },
                        onOpenNotice = { openNotice(
                            notice = it,
                            uiState = uiState,
                            player = audioPlayer,
                            onOpenRoute = onOpenRoute,
                            uriHandler = uriHandler,
                            onNotice = { message -> navigationNotice = message },
                            viewModel = viewModel,
                            setPlaying = { value -> isCheckinPlaying = value },
                        ) },
                        onToggleCheckinPlayback = {
                            if (isCheckinPlaying) {
                                // The flag is cleared immediately instead of waiting for a player
                                // callback, so the icon switches back to play at once.
                                audioPlayer.stop()
                                isCheckinPlaying = false
                            } else if (uiState.checkinSummary.sound.isNotBlank()) {
                                // isCheckinPlaying takes the return value of play, so a refused
                                // start leaves the button in its play state. The displayed date
                                // falls back to today when summary.date is blank, but the media id
                                // still uses the raw value, for example "home-checkin--" followed
                                // by the hash.
                                val summary = uiState.checkinSummary
                                // The media id is derived from the date and the sound so each daily clip is distinct.
                                isCheckinPlaying = audioPlayer.play(
                                    AppMediaPlaybackSource(
                                        "home-checkin-${summary.date}-${summary.sound.hashCode()}",
                                        summary.sound,
                                        AppStrings.get(R.string.shell_a32771e9d3dd),
                                        summary.date.ifBlank { currentDateText() },
                                    ),
                                )
                            }
                        },
                        onQuickFormModeChanged = { quickFormMode = it },
                        onQuickTranslateTextChanged = { quickTranslateText = it.take(50) },
                        onQuickDictionaryTextChanged = { quickDictionaryText = it.take(10) },
                        onSubmitQuickForm = { submitQuickForm(onOpenRoute, quickFormMode, quickTranslateText, quickDictionaryText, viewModel) { message -> navigationNotice = message } },
                        onCloseNotice = viewModel::markNoticeRead,
                    ),
                )
            }
        }
    }
    // Dismissing outside the dialog and pressing the confirm button both clear navigationNotice,
    // which removes the dialog.
    navigationNotice?.let { notice ->
        AlertDialog(
            onDismissRequest = { navigationNotice = null },
            confirmButton = {
                TextButton(onClick = { navigationNotice = null }, content = ComposableSingletonsHomeScreenKt.lambda398136395)
            },
            title = ComposableSingletonsHomeScreenKt.lambda1498977582,
            text = { Text(notice) },
        )
    }
}

/**
 * Formats today's date in the device's default time zone. It uses Locale.US so the digits are
 * always ASCII, and it creates a new SimpleDateFormat on every call.
 */
private fun currentDateText(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

// Spaces are encoded as %20 instead of the form-encoding "+".
private fun encodeQueryValue(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

/**
 * Chooses the composable for one configured section by its layout. The three entry layouts take
 * their accent colour from the first card's entry tone and fall back to HomePalette.blue when
 * there is no card, entry or tone. bannerColumns is used only by SingleBanner, and onOpenCheckin
 * only by Checkin.
 */
@Composable
fun HomeSection(
    section: HomeSectionConfig,
    quickFormMode: HomeQuickFormMode,
    quickTranslateText: String,
    quickDictionaryText: String,
    checkinSummary: HomeCheckinSummary,
    isCheckinPlaying: Boolean,
    onToggleCheckinPlayback: () -> Unit,
    onQuickFormModeChanged: (HomeQuickFormMode) -> Unit,
    onQuickTranslateTextChanged: (String) -> Unit,
    onQuickDictionaryTextChanged: (String) -> Unit,
    onSubmitQuickForm: () -> Unit,
    onOpenEntry: (HomeEntry) -> Unit,
    onOpenCheckin: () -> Unit,
    bannerColumns: Int = 1,
) {
    when (section.layout) {
        HomeSectionLayout.Checkin -> HomeCheckinSection(
            summary = checkinSummary,
            isPlaying = isCheckinPlaying,
            onTogglePlayback = onToggleCheckinPlayback,
            onOpenCheckin = onOpenCheckin,
        )
        HomeSectionLayout.QuickForm -> HomeQuickFormSection(
            mode = quickFormMode,
            translateText = quickTranslateText,
            dictionaryText = quickDictionaryText,
            onModeChanged = onQuickFormModeChanged,
            onTranslateTextChanged = onQuickTranslateTextChanged,
            onDictionaryTextChanged = onQuickDictionaryTextChanged,
            onSubmit = onSubmitQuickForm,
        )
        HomeSectionLayout.FeatureMixed -> HomeEntrySection(
            title = section.displayTitle,
            subtitle = section.displaySubtitle,
            accentColor = section.cards.firstOrNull()?.entry?.tone?.color() ?: HomePalette.blue,
        ) { HomeFeatureMixedCards(section.cards, onOpenEntry) }
        HomeSectionLayout.CardGrid -> HomeEntrySection(
            title = section.displayTitle,
            subtitle = section.displaySubtitle,
            accentColor = section.cards.firstOrNull()?.entry?.tone?.color() ?: HomePalette.blue,
        ) { HomeGridCards(section.cards, onOpenEntry) }
        HomeSectionLayout.SingleBanner -> HomeEntrySection(
            title = section.displayTitle,
            subtitle = section.displaySubtitle,
            accentColor = section.cards.firstOrNull()?.entry?.tone?.color() ?: HomePalette.blue,
            horizontalPadding = 10.dp,
            verticalPadding = 10.dp,
        ) { HomeBannerCards(section.cards, onOpenEntry, bannerColumns) }
    }
}

/**
 * Pill-shaped row with a play/pause button, the check-in date label and a button that calls
 * onOpenCheckin. The play button is grey and not clickable when summary.sound is blank, which
 * matches the isNotBlank check in HomeScreen's toggle callback.
 */
@Composable
private fun HomeCheckinSection(
    summary: HomeCheckinSummary,
    isPlaying: Boolean,
    onTogglePlayback: () -> Unit,
    onOpenCheckin: () -> Unit,
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = HomePalette.glassSurface,
        shape = CircleShape,
        border = BorderStroke(1.dp, HomePalette.glassStroke),
    ) {
        Row(
            modifier = Modifier.padding(start = metrics.scaled(8.dp), top = metrics.scaled(5.dp), end = metrics.scaled(5.dp), bottom = metrics.scaled(5.dp)),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(metrics.scaled(32.dp))
                    .clip(CircleShape)
                    .background(if (summary.sound.isBlank()) HomePalette.disabled else HomePalette.blue)
                    .clickable(enabled = summary.sound.isNotBlank(), onClick = onTogglePlayback),
                contentAlignment = Alignment.Center,
            ) {
                // The icon and its content description both follow isPlaying, so the button shows
                // pause while the player is playing or buffering.
                Icon(
                    imageVector = if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = AppStrings.get(if (isPlaying) R.string.shell_cb65a6e973f5 else R.string.shell_d33bf31c1d34),
                    tint = Color.White,
                    modifier = Modifier.size(metrics.scaled(19.dp)),
                )
            }
            // The label takes the summary date, or today's date if that is blank, as its format
            // argument. It is limited to one line with an ellipsis so the button on the right is
            // never pushed out.
            Text(
                text = AppStrings.get(R.string.shell_df0c9edab391, summary.date.ifBlank { currentDateText() }),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = HomePalette.secondaryInk,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The button height is a fixed 36dp and is not passed through metrics.scaled, unlike
            // the other sizes in this row.
            Button(
                onClick = onOpenCheckin,
                modifier = Modifier.height(36.dp),
                shape = CircleShape,
                contentPadding = PaddingValues(horizontal = metrics.scaled(15.dp), vertical = 0.dp),
            ) {
                Text(AppStrings.get(R.string.shell_a32771e9d3dd))
            }
        }
    }
}

/**
 * Tabbed input with one tab per HomeQuickFormMode entry, in declaration order, above a single text
 * field and a submit pill. The field shows and edits only the text of the current mode. Any length
 * limit comes from the callbacks that HomeScreen passes in.
 */
@Composable
private fun HomeQuickFormSection(
    mode: HomeQuickFormMode,
    translateText: String,
    dictionaryText: String,
    onModeChanged: (HomeQuickFormMode) -> Unit,
    onTranslateTextChanged: (String) -> Unit,
    onDictionaryTextChanged: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = HomePalette.quickPanelBackground,
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, HomePalette.glassStroke),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = metrics.scaled(12.dp), vertical = metrics.scaled(16.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(18.dp)),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The selected tab gets a heavier style and a 44dp underline. Unselected tabs keep
                // a zero-width bar of the same 5dp height, so the row height does not jump when
                // the selection changes.
                HomeQuickFormMode.entries.forEach { item ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable { onModeChanged(item) }
                            .padding(vertical = metrics.scaled(5.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp)),
                    ) {
                        Text(
                            item.title,
                            style = if (mode == item) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge,
                            color = if (mode == item) HomePalette.ink else HomePalette.secondaryInk,
                            fontWeight = if (mode == item) FontWeight.Black else FontWeight.SemiBold,
                        )
                        Box(
                            modifier = Modifier
                                .width(if (mode == item) metrics.scaled(44.dp) else metrics.scaled(0.dp))
                                .height(metrics.scaled(5.dp))
                                .clip(CircleShape)
                                .background(HomePalette.blue),
                        )
                    }
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = HomePalette.glassSurface.copy(alpha = 0.78f),
                border = BorderStroke(1.dp, HomePalette.blue),
            ) {
                Row(
                    modifier = Modifier.padding(
                        start = metrics.scaled(4.dp),
                        top = metrics.scaled(4.dp),
                        end = metrics.scaled(5.dp),
                        bottom = metrics.scaled(4.dp),
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
                ) {
                    // Edits go to the callback of the current mode only, so typing in Dictionary
                    // mode never changes the translate text.
                    TextField(
                        value = if (mode == HomeQuickFormMode.Translate) translateText else dictionaryText,
                        onValueChange = {
                            if (mode == HomeQuickFormMode.Translate) onTranslateTextChanged(it)
                            else onDictionaryTextChanged(it)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .then(if (metrics.isNarrowViewport) Modifier.height(48.dp) else Modifier),
                        singleLine = true,
                        placeholder = { Text(mode.placeholder, maxLines = 1) },
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                    )
                    val submitLabel = mode.actionLabel
                    // Submission is not blocked on empty input. submitQuickForm then opens the
                    // bare translate or jyutping path.
                    Box(
                        modifier = Modifier
                            .height(if (metrics.isNarrowViewport) 36.dp else 42.dp)
                            .clip(CircleShape)
                            .background(Brush.horizontalGradient(listOf(HomePalette.orange, HomePalette.yellow)))
                            .clickable(onClick = onSubmit)
                            .padding(horizontal = metrics.scaled(20.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = submitLabel, color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Stops check-in audio before anything else, even when the entry has no route. An entry without a
 * route shows its own unavailableMessage, or the default message if that is blank. Only entries
 * that have a route are recorded through recordEntry before navigating.
 */
private fun openEntry(
    entry: HomeEntry,
    player: RemoteSpeechAudioPlayer,
    onOpenRoute: (AppRoute) -> Unit,
    onNotice: (String) -> Unit,
    viewModel: HomeViewModel,
    setPlaying: (Boolean) -> Unit,
) {
    player.stop()
    setPlaying(false)
    val route = entry.route ?: run {
        onNotice(entry.unavailableMessage.takeIf { it.isNotBlank() } ?: AppStrings.get(R.string.shell_710f2c379d49))
        return
    }
    viewModel.recordEntry(entry)
    onOpenRoute(route)
}

/**
 * Dispatches a notice tap by its navigation type. Notices flagged as not navigable on Android show
 * the default message and return before the player is stopped, so check-in audio keeps playing in
 * that case.
 */
private fun openNotice(
    notice: HomeNotice,
    uiState: HomeUiState,
    player: RemoteSpeechAudioPlayer,
    onOpenRoute: (AppRoute) -> Unit,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    onNotice: (String) -> Unit,
    viewModel: HomeViewModel,
    setPlaying: (Boolean) -> Unit,
) {
    if (!notice.canNavigateOnAndroid) {
        onNotice(AppStrings.get(R.string.shell_710f2c379d49))
        return
    }
    player.stop()
    setPlaying(false)
    // The type is trimmed and lowercased before matching. For example, " H5 " becomes "h5", and if
    // its path resolves to no route it is opened as an external URI.
    when (notice.navigateType.trim().lowercase(Locale.ROOT)) {
        "", "mppath", "h5" -> {
            val route = resolveHomeRoute(uiState, notice.path)
            if (route != null) {
                // recordKnownPath receives the notice's raw path, not the resolved route's
                // productPath that submitQuickForm records.
                viewModel.recordKnownPath(notice.path)
                onOpenRoute(route)
            } else if (notice.navigateType.trim().equals("h5", ignoreCase = true)) {
                // The path is passed to the URI handler unchanged and is not recorded in the view
                // model.
                uriHandler.openUri(notice.path)
            } else {
                onNotice(AppStrings.get(R.string.shell_710f2c379d49))
            }
        }
        "mpad", "thirdmp" -> onNotice(AppStrings.get(R.string.shell_710f2c379d49))
        else -> {
            // Any other type gets the same route lookup as the first branch, but without the
            // external URI fallback.
            val route = resolveHomeRoute(uiState, notice.path)
            if (route != null) {
                viewModel.recordKnownPath(notice.path)
                onOpenRoute(route)
            } else {
                onNotice(AppStrings.get(R.string.shell_710f2c379d49))
            }
        }
    }
}

/**
 * App routes are tried first. Otherwise the path is looked up as a card path in the home
 * configuration; the title is left empty because only productPath is matched.
 */
private fun resolveHomeRoute(uiState: HomeUiState, path: String): AppRoute? =
    AppRoutes.resolve(path)
        ?: uiState.configuration.entry(HomeRecentlyUsedItem(title = "", productPath = path))?.route

/**
 * Builds an app path from the active mode's text and navigates to it. For example, Translate with
 * "  hello world " is trimmed to "hello world" and becomes "/translate?text=hello%20world". Text
 * that is empty after trimming opens "/translate" or "/jyutping" without a query.
 */
private fun submitQuickForm(
    onOpenRoute: (AppRoute) -> Unit,
    mode: HomeQuickFormMode,
    translateText: String,
    dictionaryText: String,
    viewModel: HomeViewModel,
    onNotice: (String) -> Unit,
) {
    val trimmed = when (mode) {
        HomeQuickFormMode.Translate -> translateText
        HomeQuickFormMode.Dictionary -> dictionaryText
    }.trim()
    val path = when (mode) {
        HomeQuickFormMode.Translate -> if (trimmed.isEmpty()) "/translate" else "/translate?text=${encodeQueryValue(trimmed)}"
        HomeQuickFormMode.Dictionary -> if (trimmed.isEmpty()) "/jyutping" else "/jyutping?text=${encodeQueryValue(trimmed)}"
    }
    // If AppRoutes cannot resolve the built path, the default message is shown and nothing is
    // recorded.
    val route = AppRoutes.resolve(path)
    if (route == null) {
        onNotice(AppStrings.get(R.string.shell_710f2c379d49))
        return
    }
    // The route's productPath is recorded rather than the built path, so the recorded value
    // depends on how AppRoutes.resolve builds it.
    viewModel.recordKnownPath(route.productPath)
    onOpenRoute(route)
}
