/*
 * Shows a filterable, paged grid of video episodes whose data and paging state live in a view
 * model keyed by the query id. The tag slug, tag id and speech rate are kept as saveable state
 * holders, and an effect re-runs the view model's initial load whenever any of them, the query id,
 * the session openid or the content script mode changes. The speech rate also filters the loaded
 * items locally before they reach the grid. Retry and load-more pass the same holders to
 * reloadEpisodes and loadMoreEpisodes. A non-null selected item opens a dialog whose confirm
 * button clears it and calls onRequireVip.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.features.common.availableMediaListSpeechRates
import top.solriza.yyp.features.common.MediaListBrandText
import top.solriza.yyp.features.common.MediaListMutedText
import top.solriza.yyp.features.common.MediaListPageBackground
import top.solriza.yyp.features.common.MediaListPanelBorder
import top.solriza.yyp.features.common.MediaListSurface
import top.solriza.yyp.features.common.MediaListAccessBadge
import top.solriza.yyp.features.common.MediaListFilterTag
import top.solriza.yyp.features.common.MediaListFilters
import top.solriza.yyp.features.common.MediaListMetaLabels
import top.solriza.yyp.features.common.MediaListTagSelectionSheet
import top.solriza.yyp.features.common.orderedMediaListTags

/**
 * One shape shared by episode cards, the state panel and the error panel, so all list surfaces
 * have the same 10dp corners.
 */
private val VideoCardShape = RoundedCornerShape(10.dp)
/**
 * The getter reads MediaListPageBackground on every access, so the top bar, the scaffold and the
 * grid box all use the same colour.
 */
private val VideoPageBackground
    @Composable get() = MediaListPageBackground

/**
 * Builds the screen from the view model's items, loading flags, error text, tags and speech rates.
 * The service and view model are parameters with defaults, so a caller can pass its own. The view
 * model key contains query.id, so two queries with different ids get separate view models and
 * separate loaded pages.
 */
@Composable
fun VideoEpisodeListScreen(
    session: AuthSession?,
    query: VideoEpisodeListQuery,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
    service: VideoEpisodeService = remember { VideoEpisodeService() },
    listViewModel: VideoEpisodeListViewModel = viewModel(key = "video-episode-list:${query.id}")
) {
    // Retry and load-more clicks launch their suspend calls in this scope, which is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on query.id, so a new query id resets the filters to that query's tag, tag id and
    // speech rate, while the same id keeps the user's choices across recreation. The MutableState
    // holders themselves are kept because currentQuery, selectTag and the paging helpers read or
    // write .value when they run.
    val activeTagSlugState = rememberSaveable(query.id) { mutableStateOf(query.tag) }
    val activeTagIdState = rememberSaveable(query.id) { mutableStateOf(query.tagId) }
    val activeSpeechRateState = rememberSaveable(query.id) { mutableStateOf(query.speechRate) }
    var activeTagSlug by activeTagSlugState
    var activeTagId by activeTagIdState
    var activeSpeechRate by activeSpeechRateState
    // Plain remember rather than rememberSaveable, so the dialog for a selected item is not
    // restored after the activity is recreated. The holder is passed to each grid item, which can
    // set it.
    val selectedItemState = remember { mutableStateOf<VideoEpisodeListItem?>(null) }
    var selectedItem by selectedItemState
    var tagSheetVisible by remember { mutableStateOf(false) }
    val contentScriptMode = rememberContentScriptMode()
    // If any key changes, the running load is cancelled and the block starts again. Because the
    // speech rate is a key, picking a rate both filters the items on screen and asks the view
    // model to load again with the new rate.
    LaunchedEffect(
        contentScriptMode,
        session?.openid,
        query.id,
        activeTagSlug,
        activeTagId,
        activeSpeechRate
    ) {
        // The query is built from the state holders when the effect runs, so it uses the filter
        // values that triggered this run.
        listViewModel.loadInitialIfNeeded(
            session = session,
            query = currentQuery(query, activeTagSlugState, activeTagIdState, activeSpeechRateState),
            service = service,
            VideoEpisodePageSize
        )
    }

    val items = listViewModel.items
    val loading = listViewModel.loading
    val loadingMore = listViewModel.loadingMore
    val errorText = listViewModel.errorText
    val hasNext = listViewModel.hasNext
    val tags = listViewModel.tags
    val speechRates = listViewModel.speechRates
    val isGuest = listViewModel.isGuest

    // The confirm button clears the selection before calling onRequireVip, so the dialog is gone
    // before any navigation starts. Dismissing by either route only clears it.
    selectedItem?.let {
        AlertDialog(
            onDismissRequest = { selectedItem = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedItem = null
                        onRequireVip()
                    },
                    content = ComposableSingletonsVideoEpisodeListScreen.textButtonLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { selectedItem = null },
                    content = ComposableSingletonsVideoEpisodeListScreen.secondTextButtonLabel
                )
            },
            title = ComposableSingletonsVideoEpisodeListScreen.emptyMessage,
            text = ComposableSingletonsVideoEpisodeListScreen.secondMessage
        )
    }

    // The view model's tags are mapped to filter tags and put in order once here. The same list
    // feeds both the inline filter row and the full tag sheet.
    val filterTags = orderedMediaListTags(tags.map { tag -> tag.mediaListFilterTag })
    // Speech rates sent by the view model are preferred. Only when that list is empty are options
    // built from the rates of the items already loaded, so the choices can grow as more pages
    // arrive.
    val filterSpeechRates = speechRates
        .map { item -> item.mediaListOption() }
        .ifEmpty { availableMediaListSpeechRates(items.map { item -> item.speechRate }) }

    // Picking a tag in the sheet updates both tag holders through selectTag and closes the sheet.
    // That change to the effect keys starts a new load.
    if (tagSheetVisible) {
        MediaListTagSelectionSheet(
            tags = filterTags,
            activeTagSlug = activeTagSlug,
            activeTagId = activeTagId,
            onTagSelected = { tag ->
                selectTag(activeTagSlugState, activeTagIdState, tag)
                tagSheetVisible = false
            },
            onDismiss = { tagSheetVisible = false }
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsVideoEpisodeListScreen.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsVideoEpisodeListScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = VideoPageBackground
                )
            )
        },
        containerColor = VideoPageBackground
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(VideoPageBackground)
                .padding(paddingValues),
            contentAlignment = Alignment.TopCenter
        ) {
            // At 700dp and wider the grid switches from one column to adaptive 320dp columns. For
            // example, at 1000dp the width cap is 1100dp and the padding is 28dp per side, which
            // leaves 944dp. With 12dp spacing that gives (944+12)/(320+12) = 2 columns. At 800dp
            // the grid is capped to 760dp with 18dp padding, leaving 724dp, which also gives 2
            // columns.
            val wide = maxWidth >= 700.dp
            // A blank active rate means no rate filter. When the filter hides every loaded item,
            // the empty-state branch below is chosen, and the load-more footer in the last branch
            // is not shown.
            val visibleItems = items.filter { item ->
                activeSpeechRate.isBlank() || item.speechRate == activeSpeechRate
            }
            LazyVerticalGrid(
                columns = if (wide) GridCells.Adaptive(320.dp) else GridCells.Fixed(1),
                modifier = Modifier
                    .widthIn(max = if (maxWidth >= 900.dp) 1100.dp else 760.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = if (maxWidth >= 900.dp) 28.dp else 18.dp,
                    vertical = 14.dp
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The filter header spans the whole row in every state, so the filters stay
                // reachable while loading, on error and when the list is empty.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    MediaListFilters(
                        tags = filterTags,
                        activeTagSlug = activeTagSlug,
                        activeTagId = activeTagId,
                        speechRates = filterSpeechRates,
                        activeSpeechRate = activeSpeechRate,
                        onTagSelected = selectTagAction(activeTagSlugState, activeTagIdState),
                        onShowAllTags = { tagSheetVisible = true },
                        onSpeechRateSelected = { value -> activeSpeechRate = value }
                    )
                }

                when {
                    // The branches are checked in order. The loading and error panels only replace
                    // the list when nothing has been loaded yet, so items already on screen stay
                    // visible during a later load or after a failed page.
                    loading && items.isEmpty() -> {
                        item(
                            span = { GridItemSpan(maxLineSpan) },
                            content = ComposableSingletonsVideoEpisodeListScreen.loadingStatePanel
                        )
                    }

                    // The retry reloads even when this query is already loaded, unlike the effect.
                    errorText.isNotBlank() && items.isEmpty() -> {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            VideoEpisodeErrorPanel(
                                errorText = errorText,
                                onRetry = {
                                    scope.launch {
                                        // Runs with the current filter holders, so a retry asks
                                        // for the same tag and rate that failed.
                                        reloadEpisodes(
                                            listViewModel, session, service, query,
                                            activeTagSlugState, activeTagIdState, activeSpeechRateState
                                        )
                                    }
                                }
                            )
                        }
                    }

                    // Reached when items are loaded but none match the active speech rate, or when
                    // a finished load returned nothing.
                    visibleItems.isEmpty() -> {
                        item(
                            span = { GridItemSpan(maxLineSpan) },
                            content = ComposableSingletonsVideoEpisodeListScreen.statePanelItem
                        )
                    }

                    else -> {
                        // Keys must be unique; a repeated item.uuid across pages makes the lazy grid
                        // throw.
                        items(visibleItems.size, key = itemKeyAt(visibleItems, videoEpisodeUuid)) { index ->
                            VideoEpisodeGridItem(visibleItems, index, onOpenProductPath, selectedItemState)
                        }

                        // The footer spans the full row below the cards and shows either a
                        // load-more button or an end-of-list note.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            if (hasNext) {
                                Button(
                                    onClick = {
                                        scope.launch {
                                            // The button is disabled while loadingMore is true,
                                            // which blocks a second concurrent page request from
                                            // repeated taps. onRequireLogin is passed so the
                                            // helper can send a guest to sign in.
                                            loadMoreEpisodes(
                                                listViewModel, session, service, onRequireLogin, query,
                                                activeTagSlugState, activeTagIdState, activeSpeechRateState
                                            )
                                        }
                                    },
                                    enabled = !loadingMore,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        when {
                                            // A guest label is shown only when the view model
                                            // marks the user as a guest and the session is not
                                            // valid. A null session counts as not valid because
                                            // isValid != true.
                                            isGuest && session?.isValid != true ->
                                                AppStrings.get(R.string.media_7de670de88dc)

                                            loadingMore -> AppStrings.get(R.string.media_514c33af5cf4)
                                            else -> AppStrings.get(R.string.media_3a0fab4978fb)
                                        }
                                    )
                                }
                            } else {
                                // Shown when hasNext is false, meaning the view model reports no
                                // further pages for this query.
                                Text(
                                    text = AppStrings.get(R.string.media_e89c04731ba1),
                                    color = MediaListMutedText,
                                    style = MaterialTheme.typography.bodySmall,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 8.dp)
                                )
                            }
                        }
                    }
                }

                // A full-width spacer as the last grid item keeps blank space under the footer or
                // panel.
                item(
                    span = { GridItemSpan(maxLineSpan) },
                    content = ComposableSingletonsVideoEpisodeListScreen.spacer12
                )
            }
        }
    }
}

/**
 * The screen's query with the filters chosen on it; a blank mediaType falls back to "video", so
 * this screen always queries video.
 */
internal fun currentQuery(
    base: VideoEpisodeListQuery,
    activeTagSlug: MutableState<String>,
    activeTagId: MutableState<String>,
    activeSpeechRate: MutableState<String>,
): VideoEpisodeListQuery = base.copy(
    tag = activeTagSlug.value,
    tagId = activeTagId.value,
    mediaType = base.mediaType.ifBlank { "video" },
    speechRate = activeSpeechRate.value
)

/** A null tag (the "all" choice) clears both the slug and the id. */
internal fun selectTag(
    activeTagSlug: MutableState<String>,
    activeTagId: MutableState<String>,
    tag: MediaListFilterTag?,
) {
    // For the "all" choice tag is null, so both tag?.slug and tag?.id are null and orEmpty writes
    // empty strings. The holders never receive null.
    activeTagSlug.value = tag?.slug.orEmpty()
    activeTagId.value = tag?.id.orEmpty()
}

/**
 * Draws one episode card. The item's access presentation decides the background, border, title
 * colour, play icon tint and badge. The badge is laid over the card's top-right corner rather than
 * inside its row.
 */
@Composable
internal fun VideoEpisodeListCard(
    item: VideoEpisodeListItem,
    onClick: () -> Unit
) {
    // Read once so the whole card uses one presentation object for its colours and its locked and
    // badge flags.
    val access = item.mediaListAccessPresentation
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = VideoCardShape,
            color = access.cardBackground,
            border = BorderStroke(1.dp, access.cardBorder)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 82dp end padding applies only when a badge is shown. It keeps the title and
                // summary from running under the badge that sits over the top-right corner.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            end = if (access.hasBadge) 82.dp else 0.dp
                        ),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Locked episodes get the muted colour for their title, so they look different
                    // from playable ones even without a badge.
                    Text(
                        text = item.displayTitle,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (access.isLocked) MediaListMutedText else MediaListBrandText,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A blank summary is left out completely, so the column adds no empty line or
                    // extra spacing for it.
                    if (item.summary.isNotBlank()) {
                        Text(
                            text = item.summary,
                            style = MaterialTheme.typography.bodySmall,
                            color = MediaListMutedText,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    if (item.mediaListMetaItems.isNotEmpty()) {
                        MediaListMetaLabels(item.mediaListMetaItems)
                    }
                }
                // The play icon is left out for locked items, and the text column takes the freed
                // width because of its weight.
                if (!access.isLocked) {
                    Icon(
                        imageVector = Icons.Filled.PlayCircle,
                        contentDescription = AppStrings.get(R.string.media_7911a8e1cbea),
                        modifier = Modifier.size(30.dp),
                        tint = access.playColor
                    )
                }
            }
        }
        // The badge is drawn after the Surface inside the same Box, so it appears on top of the
        // card. It needs both hasBadge and a non-null badgeType. If hasBadge is true but badgeType
        // is null, no badge is drawn, but the 82dp padding is still reserved.
        if (access.hasBadge && access.badgeType != null) {
            Box(modifier = Modifier.align(Alignment.TopEnd)) {
                MediaListAccessBadge(
                    text = access.badgeText,
                    type = access.badgeType
                )
            }
        }
    }
}

/**
 * A bordered, centred message panel that uses the same shape and surface colours as the cards, for
 * simple list states.
 */
@Composable
internal fun VideoEpisodeStatePanel(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = VideoCardShape,
        color = MediaListSurface,
        border = BorderStroke(1.dp, MediaListPanelBorder)
    ) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(28.dp),
            color = MediaListMutedText,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows a fixed heading, the view model's error text in the theme's error colour, and a button
 * that calls onRetry. The caller decides what retrying does.
 */
@Composable
private fun VideoEpisodeErrorPanel(
    errorText: String,
    onRetry: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = VideoCardShape,
        color = MediaListSurface,
        border = BorderStroke(1.dp, MediaListPanelBorder)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = AppStrings.get(R.string.media_0ac835c698d1),
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = errorText,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
            Button(onClick = onRetry, content = ComposableSingletonsVideoEpisodeListScreen.refreshButtonContent)
        }
    }
}
