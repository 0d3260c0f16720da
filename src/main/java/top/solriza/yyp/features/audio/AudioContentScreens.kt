/*
 * Builds the audio portal and category-list screens. The portal draws one card per
 * AudioContentConstants.portalEntries entry, and each card opens a list route. The list screen
 * keeps the chosen tag and speech rate as remembered state and folds them into the route's query
 * with audioContentListCurrentQuery. It starts the initial load from a LaunchedEffect and runs
 * filter reloads and paging from its own coroutine scope. Items, tags, rates, promotions and the
 * loading and error flags are read back from AudioContentListViewModel on each recomposition. They
 * are laid out with one shared header, state panels and footer, in a LazyColumn at compact widths
 * or a grid otherwise.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.features.common.MediaListAccessBadge
import top.solriza.yyp.features.common.MediaListFilterTag
import top.solriza.yyp.features.common.MediaListFilters
import top.solriza.yyp.features.common.MediaListMetaLabels
import top.solriza.yyp.features.common.MediaListTagSelectionSheet
import top.solriza.yyp.features.common.availableMediaListSpeechRates
import top.solriza.yyp.features.common.orderedMediaListTags

/** The list's page size; guests get the first page only. */
private const val AudioContentListPageSize = 10

/**
 * Shared by portal cards, list items and promotion banners so their corners match.
 */
private val AudioCardShape = RoundedCornerShape(10.dp)

/** The audio portal: a hero and one card per category (daily voice, readers, poetry). */
@Composable
fun AudioContentHomeScreen(
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
) {
    // Read once per composition; its size sets how many card items are placed below.
    val entries = AudioContentConstants.portalEntries
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsAudioContentScreens.`lambda$1367162373`,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsAudioContentScreens.`lambda$-564268699`)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = audioPageBackground),
            )
        },
        containerColor = audioPageBackground,
    ) { innerPadding ->
        YypAdaptiveBox(modifier = Modifier.fillMaxSize().padding(innerPadding)) { adaptiveInfo ->
            LazyColumn(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxSize()
                    .yypReadableWidth(adaptiveInfo, compactMaxWidth = 760.dp, mediumMaxWidth = 760.dp, expandedMaxWidth = 860.dp),
                contentPadding = PaddingValues(horizontal = adaptiveInfo.resolvedHorizontalPadding(18.dp), vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item(content = ComposableSingletonsAudioContentScreens.`lambda$-1431563766`)
                // One lazy item per portal entry; AudioContentHomeItemContent receives the lazy
                // item scope as this, together with the index into entries.
                items(count = entries.size) { index ->
                    AudioContentHomeItemContent(this, index, entries, onOpenProductPath)
                }
                item(content = ComposableSingletonsAudioContentScreens.`lambda$1220308929`)
            }
        }
    }
}

/**
 * One category's list: promotion banners, tag and speech-rate filters, then the items as a list
 * (compact widths) or a grid, with load more. A members-only item asks to open the membership
 * page instead of opening.
 */
@Composable
fun AudioContentListScreen(
    session: AuthSession?,
    query: AudioContentListQuery,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onOpenProfileVip: () -> Unit,
    onRequireLogin: () -> Unit,
    service: AudioContentService = remember { AudioContentService() },
    listViewModel: AudioContentListViewModel = viewModel(key = "audio-content-list:${query.id}"),
) {
    // Tied to this composition, so tag, filter and paging requests launched from the click
    // handlers are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // The filters start from the route's own tag and rate, and restart when the route changes.
    val activeTagSlug = remember(query.id) { mutableStateOf<String?>(query.tag) }
    val activeTagId = remember(query.id) { mutableStateOf<String?>(query.tagId) }
    val activeSpeechRate = remember(query.id) { mutableStateOf<String?>(query.speechRate) }
    // Holds the members-only item waiting on the dialog; a non-null value shows the dialog. Unlike
    // the filters, it is not keyed on query.id.
    var vipItem by remember { mutableStateOf<AudioContentListItem?>(null) }
    // Set by the filters' show-all action and cleared when a tag is picked or the sheet is
    // dismissed.
    var tagSheetVisible by remember { mutableStateOf(false) }
    // Read as state so that a change of script mode restarts the effect below.
    val contentScriptMode = rememberContentScriptMode()

    // Runs again when the script mode, the signed-in openid or the route changes; the default view
    // model is also keyed by query.id, so each route keeps its own. Whether a run actually fetches
    // is decided inside loadInitialIfNeeded, which receives the query already narrowed by the
    // current filters.
    LaunchedEffect(contentScriptMode, session?.openid, query.id) {
        listViewModel.loadInitialIfNeeded(
            session = session,
            query = audioContentListCurrentQuery(query, activeTagSlug, activeTagId, activeSpeechRate),
            service = service,
            pageSize = AudioContentListPageSize,
        )
    }

    // Open items pass their uuid, access token and two category names (the item's own category and
    // its category info's slug, empty when that info is missing) to the route resolver.
    val openItem: (AudioContentListItem) -> Unit = { item ->
        if (item.needVip) {
            vipItem = item
        } else {
            onOpenProductPath(
                AudioContentDetailRouteResolver.productPath(
                    item.uuid,
                    item.accessToken,
                    listOf(item.category, item.categoryInfo?.slug.orEmpty()),
                )
            )
        }
    }
    // The tag states are updated before the coroutine is launched, so the reload reads the new
    // tag; the sheet is hidden at once rather than after the request.
    val selectTag: (MediaListFilterTag?) -> Unit = { tag ->
        audioContentListSelectTag(activeTagSlug, activeTagId, tag)
        tagSheetVisible = false
        scope.launch {
            reloadFromListTags(listViewModel, session, service, query, activeTagSlug, activeTagId, activeSpeechRate)
        }
    }
    // Used both by the speech-rate chips and as the retry action of the error panel.
    val reloadFilters: () -> Unit = {
        scope.launch {
            reloadFromListFilters(listViewModel, session, service, query, activeTagSlug, activeTagId, activeSpeechRate)
        }
    }
    // loadMoreFromList also receives onRequireLogin; separately, the footer below labels the
    // button for guests without a valid session.
    val loadMore: () -> Unit = {
        scope.launch {
            loadMoreFromList(listViewModel, session, service, onRequireLogin, query, activeTagSlug, activeTagId, activeSpeechRate)
        }
    }

    // Dismissing, cancelling and confirming all clear vipItem first; only confirming also opens
    // the membership page.
    vipItem?.let {
        AlertDialog(
            onDismissRequest = { vipItem = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        vipItem = null
                        onOpenProfileVip()
                    },
                    content = ComposableSingletonsAudioContentScreens.`lambda$944904542`,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { vipItem = null },
                    content = ComposableSingletonsAudioContentScreens.`lambda$-1153839460`,
                )
            },
            title = ComposableSingletonsAudioContentScreens.`lambda$-609323209`,
            text = ComposableSingletonsAudioContentScreens.`lambda$-1658695210`,
        )
    }

    // Tags from the view model are copied into the shared filter type before ordering, so the
    // chips and the sheet show the same list.
    val filterTags = orderedMediaListTags(
        listViewModel.tags.map { tag -> MediaListFilterTag(id = tag.id, label = tag.label, slug = tag.slug, count = tag.count) }
    )
    // Without rates from the server, the options come from the items already loaded.
    val filterSpeechRates = listViewModel.speechRates.map { it.mediaListOption() }
        .ifEmpty { availableMediaListSpeechRates(listViewModel.items.map { it.speechRate }) }
    if (tagSheetVisible) {
        MediaListTagSelectionSheet(
            tags = filterTags,
            activeTagSlug = activeTagSlug.value.orEmpty(),
            activeTagId = activeTagId.value.orEmpty(),
            onTagSelected = selectTag,
            onDismiss = { tagSheetVisible = false },
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(query.displayTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsAudioContentScreens.`lambda$-1295609570`)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = audioPageBackground),
            )
        },
        containerColor = audioPageBackground,
    ) { innerPadding ->
        YypAdaptiveBox(modifier = Modifier.fillMaxSize().background(audioPageBackground).padding(innerPadding)) { adaptiveInfo ->
            val header: @Composable () -> Unit = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each promotion gets its own card; a tap navigates only when the promotion
                    // has a target, matching the card's enabled click.
                    listViewModel.promotions.forEach { promotion ->
                        AudioContentPromotionCard(promotion) {
                            if (promotion.hasNavigationTarget) onOpenProductPath(promotion.path)
                        }
                    }
                    // The chips read the MutableState values directly; picking a rate stores it
                    // and then reloads, while picking a tag goes through selectTag.
                    MediaListFilters(
                        tags = filterTags,
                        activeTagSlug = activeTagSlug.value.orEmpty(),
                        activeTagId = activeTagId.value.orEmpty(),
                        speechRates = filterSpeechRates,
                        activeSpeechRate = activeSpeechRate.value.orEmpty(),
                        onTagSelected = selectTag,
                        onShowAllTags = { tagSheetVisible = true },
                        onSpeechRateSelected = { value ->
                            activeSpeechRate.value = value
                            reloadFilters()
                        },
                    )
                }
            }
            // The prompt needs both the server's guest flag and no valid current session, so a
            // guest flag alone does not show it once the session is valid; a null session counts
            // as not valid.
            val footer: @Composable () -> Unit = {
                AudioContentListFooter(
                    hasNext = listViewModel.hasNext,
                    requiresLogin = listViewModel.isGuest && session?.isValid != true,
                    loadingMore = listViewModel.loadingMore,
                    onLoadMore = loadMore,
                )
            }
            // Read once here and shared by the key lambda and the item builders, so keys and
            // content index the same list.
            val items = listViewModel.items
            // Both containers use the same paddings; the horizontal value comes from the adaptive
            // info, with 18 dp passed as the base.
            val padding = PaddingValues(horizontal = adaptiveInfo.resolvedHorizontalPadding(18.dp), vertical = 14.dp)
            // Compact widths use a single full-width column; wider layouts switch to a grid capped
            // by yypReadableWidth, so the header, states and footer are placed once in each
            // branch.
            if (adaptiveInfo.isCompactWidth) {
                LazyColumn(
                    modifier = Modifier.align(Alignment.TopCenter).fillMaxSize(),
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item { header() }
                    // Places either one state panel or the items followed by the footer, so the
                    // footer is hidden while loading, on error and when the list is empty.
                    audioContentListStates(listViewModel, query, reloadFilters) {
                        // Items are keyed by uuid, so uuids must be unique within the list,
                        // because Compose rejects duplicate keys.
                        items(count = items.size, key = { index -> items[index].uuid }) { index ->
                            AudioContentListItemContent(items, openItem, query, activeTagSlug, activeTagId, activeSpeechRate)
                                .content(this, index)
                        }
                        item { footer() }
                    }
                    item(content = ComposableSingletonsAudioContentScreens.`lambda$1852993823`)
                }
            } else {
                // adaptiveGridColumns gives two columns at medium widths and three at expanded and
                // large; the compact count of one never applies here, because compact widths take
                // the column branch.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(adaptiveInfo.adaptiveGridColumns(compactColumns = 1, mediumColumns = 2, expandedColumns = 3, largeColumns = 3)),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .yypReadableWidth(adaptiveInfo, mediumMaxWidth = 980.dp, expandedMaxWidth = 1120.dp)
                        .fillMaxSize(),
                    contentPadding = padding,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The header spans the whole row, so the filters are not squeezed into one
                    // grid cell.
                    item(span = { GridItemSpan(maxLineSpan) }) { header() }
                    audioContentGridStates(listViewModel, query, reloadFilters) {
                        // Uses the same uuid keys as the column branch, but builds each cell with
                        // AudioContentGridItemContent.
                        items(count = items.size, key = { index -> items[index].uuid }) { index ->
                            AudioContentGridItemContent(items, openItem, query, activeTagSlug, activeTagId, activeSpeechRate)
                                .content(this, index)
                        }
                        item(span = { GridItemSpan(maxLineSpan) }) { footer() }
                    }
                    item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsAudioContentScreens.`lambda$-809264897`)
                }
            }
        }
    }
}

// The loading and error states replace the items only while nothing is loaded, so a failed page
// keeps what is shown.
private fun LazyListScope.audioContentListStates(
    listViewModel: AudioContentListViewModel,
    query: AudioContentListQuery,
    onRetry: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    val items = listViewModel.items
    // Order matters: loading wins over an old error, and an error wins over the empty panel. For
    // example, loading with zero items shows the loading item, an error with zero items shows the
    // panel with retry, and zero items with no error shows the query's empty text.
    when {
        listViewModel.loading && items.isEmpty() -> item(content = ComposableSingletonsAudioContentScreens.`lambda$310587680`)
        // Because of isNotBlank, a whitespace-only error text counts as no error, and the empty
        // panel shows instead.
        listViewModel.errorText.isNotBlank() && items.isEmpty() -> item {
            AudioContentErrorPanel(errorText = listViewModel.errorText, onRetry = onRetry)
        }
        items.isEmpty() -> item { AudioContentStatePanel(query.displayEmptyText) }
        else -> content()
    }
}

/**
 * Grid form of audioContentListStates, with the same precedence of loading, error and empty.
 */
private fun LazyGridScope.audioContentGridStates(
    listViewModel: AudioContentListViewModel,
    query: AudioContentListQuery,
    onRetry: () -> Unit,
    content: LazyGridScope.() -> Unit,
) {
    val items = listViewModel.items
    // Each state panel spans the full line instead of sitting in a single column.
    val fullLine: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.() -> GridItemSpan) = { GridItemSpan(maxLineSpan) }
    when {
        listViewModel.loading && items.isEmpty() -> item(span = fullLine, content = ComposableSingletonsAudioContentScreens.`lambda$2095044574`)
        listViewModel.errorText.isNotBlank() && items.isEmpty() -> item(span = fullLine) {
            AudioContentErrorPanel(errorText = listViewModel.errorText, onRetry = onRetry)
        }
        items.isEmpty() -> item(span = fullLine) { AudioContentStatePanel(query.displayEmptyText) }
        else -> content()
    }
}

/** The list with the route's query narrowed to the chosen tag and speech rate. */
internal fun audioContentListCurrentQuery(
    query: AudioContentListQuery,
    activeTagSlug: MutableState<String?>,
    activeTagId: MutableState<String?>,
    activeSpeechRate: MutableState<String?>,
): AudioContentListQuery = query.copy(
    tag = activeTagSlug.value.orEmpty(),
    tagId = activeTagId.value.orEmpty(),
    speechRate = activeSpeechRate.value.orEmpty(),
)

/** Selects a tag, or clears the tag filter when tag is null. */
internal fun audioContentListSelectTag(
    activeTagSlug: MutableState<String?>,
    activeTagId: MutableState<String?>,
    tag: MediaListFilterTag?,
) {
    // Slug and id are always written together, so the two states never point at different tags; a
    // null tag, or a missing slug or id, stores an empty string.
    activeTagSlug.value = tag?.slug.orEmpty()
    activeTagId.value = tag?.id.orEmpty()
}

/** The portal's banner above the category cards. */
@Composable
internal fun AudioHomeHero() {
    // The hero's content is a fixed composable drawn on the primary blue, with 16 dp corners
    // instead of the cards' 10 dp.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = audioPrimaryBlue,
        content = ComposableSingletonsAudioContentScreens.`lambda$529105537`,
    )
}

/** One portal category; a tap opens its list. */
@Composable
internal fun AudioPortalCard(
    entry: AudioContentPortalEntry,
    onOpenProductPath: (String) -> Unit,
) {
    // AudioContentListRouteBuilder builds the route from the entry's query, and the same opener
    // used for product paths receives it.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenProductPath(AudioContentListRouteBuilder.productPath(entry.query)) },
        shape = AudioCardShape,
        color = audioSurface,
        border = BorderStroke(1.dp, audioPanelBorder),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the remaining row width, keeping the arrow at the
            // end.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = entry.title,
                    color = audioBrandText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(text = entry.subtitle, color = audioMutedText, style = MaterialTheme.typography.bodySmall)
            }
            Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = audioMutedText)
        }
    }
}

/**
 * One list item: title, summary, its labels and, for members-only or upcoming items, the access
 * badge over the top-end corner.
 */
@Composable
internal fun AudioContentListItemCard(
    item: AudioContentListItem,
    query: AudioContentListQuery,
    fillMaxWidth: Boolean = false,
    onClick: () -> Unit,
) {
    // The access presentation decides colors, lock state and badge; the meta labels depend on the
    // query as well as on the item.
    val access = item.mediaListAccessPresentation
    val metaItems = item.mediaListMetaItems(query)
    // When the flag is set, the box and card fill all available size, not just the width, so cards
    // can take a cell's full height; otherwise they take the full width and wrap their height.
    Box(modifier = if (fillMaxWidth) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (fillMaxWidth) Modifier.fillMaxSize() else Modifier)
                .clickable(onClick = onClick),
            shape = AudioCardShape,
            color = access.cardBackground,
            border = BorderStroke(1.dp, access.cardBorder),
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The end padding keeps the text clear of the badge drawn over the corner.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = if (access.hasBadge) 82.dp else 0.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Locked items dim their title to the muted color and, further down, drop the
                    // play icon.
                    Text(
                        text = item.title,
                        color = if (access.isLocked) audioMutedText else audioBrandText,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (item.summary.isNotBlank()) {
                        Text(
                            text = item.summary,
                            color = audioMutedText,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Labels appear only when there are some, so an item without labels leaves no
                    // gap under the summary.
                    if (metaItems.isNotEmpty()) {
                        MediaListMetaLabels(metaItems)
                    }
                }
                if (!access.isLocked) {
                    // The play icon takes its tint from the access presentation, so its color
                    // follows the item's access state.
                    Icon(
                        imageVector = Icons.Filled.PlayCircle,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = access.playColor,
                    )
                }
            }
        }
        // Drawn after the card inside the Box, so it paints on top of it; badgeType is nullable,
        // so hasBadge alone is not enough to draw the badge.
        if (access.hasBadge && access.badgeType != null) {
            Box(modifier = Modifier.align(Alignment.TopEnd)) {
                MediaListAccessBadge(text = access.badgeText, type = access.badgeType)
            }
        }
    }
}

/** A promotion banner: its title and notice, opening its path when the app can. */
@Composable
internal fun AudioContentPromotionCard(
    promotion: AudioContentListPromotion,
    onClick: () -> Unit,
) {
    // Without a navigation target the click is disabled, so the card shows no ripple; the caller
    // checks the same flag again before navigating.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = promotion.hasNavigationTarget, onClick = onClick),
        shape = AudioCardShape,
        color = audioPrimaryWash,
        border = BorderStroke(1.dp, audioPanelBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ComposableSingletonsAudioContentScreens.`lambda$1178747392`()
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = promotion.title,
                    color = audioBrandText,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A blank detail drops the second line rather than leaving an empty one.
                if (promotion.detail.isNotBlank()) {
                    Text(text = promotion.detail, color = audioMutedText, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** Load more, or the login prompt for guests, or the end of the list. */
@Composable
private fun AudioContentListFooter(
    hasNext: Boolean,
    requiresLogin: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
) {
    // The button appears only while the list has a next page, and it is disabled while a page is
    // loading. Its label checks the login case before loading, so a guest without a valid session
    // never sees the loading label.
    if (hasNext) {
        Button(onClick = onLoadMore, enabled = !loadingMore, modifier = Modifier.fillMaxWidth()) {
            Text(
                when {
                    requiresLogin -> AppStrings.get(R.string.media_c9129aead94a)
                    loadingMore -> AppStrings.get(R.string.media_37dc7bfce2f3)
                    else -> AppStrings.get(R.string.media_772815499553)
                }
            )
        }
    } else {
        Text(
            text = AppStrings.get(R.string.media_2b496a8eac6e),
            color = audioMutedText,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
        )
    }
}
