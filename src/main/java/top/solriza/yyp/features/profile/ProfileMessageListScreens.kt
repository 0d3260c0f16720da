/*
 * Shows the user's notifications and received likes as paged lists, plus a notification detail
 * page. Each list screen keeps its paging state in remembered MutableState values and passes them
 * to top-level suspend loaders launched from effects, retry buttons and load-more footers. The
 * notification loader fetches pages of 20, merges them without duplicate ids, and sends a
 * first-load failure to the error card and a later failure to the footer. Opening an unread
 * notification first marks it read on the server and in the list. The detail page needs no fetch
 * because the whole notification travels in the route's query and is rebuilt from the AppRoute.
 * Failures from actions go into noticeText, which ProfileMessageNotice shows as a dismissible
 * dialog.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.network.normalizeRemoteAssetUrl
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.ui.AppColors

/**
 * The page size sent with every notification fetch.
 */
private const val ProfileMessagePageSize = 20

/** The user's notifications: paged; opening an unread one marks it read; "read all" in the bar. */
@Composable
fun ProfileNotificationListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenNotification: (ProfileNotificationItem) -> Unit,
) {
    // Remembered once, so every loader call from this screen uses the same service.
    val service = remember { ProfileService() }
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<ProfileNotificationItem>>(emptyList()) }
    val hasNext = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    // A non-blank value replaces the list with an error card that has a retry action.
    val errorText = remember { mutableStateOf("") }
    // A non-blank value appears only in the footer, so items already loaded stay on screen.
    val loadMoreError = remember { mutableStateOf("") }
    // The last page loaded successfully; an append asks for this number plus one.
    val page = remember { mutableIntStateOf(1) }
    // The id of the notification being marked read. While it is non-null, taps on other unread
    // rows are ignored and that row shows a spinner.
    val openingId = remember { mutableStateOf<Int?>(null) }
    // Any non-blank text here opens the notice dialog at the end of the screen.
    val noticeText = remember { mutableStateOf("") }
    val markingAllRead = remember { mutableStateOf(false) }
    // Only a valid session counts; an invalid one is treated exactly like no session.
    val activeSession = session?.takeIf { it.isValid }

    // The effect is composed only while a valid session exists and is keyed on openid. Another
    // user relaunches the load, and losing the session removes the effect, which cancels it.
    if (activeSession != null) {
        LaunchedEffect(
            activeSession.openid,
            block = ProfileNotificationLoadLambda(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page),
        )
    }

    ProfileScaffold(
        title = AppStrings.get(R.string.shell_b7575d6f5557),
        onBack = onBack,
        action = {
            if (activeSession != null && items.value.any { !it.isRead }) {
                TextButton(
                    onClick = {
                        markingAllRead.value = true
                        scope.launch(block = ProfileNotificationMarkAllReadLambda(service, activeSession, items, noticeText, markingAllRead))
                    },
                    enabled = !markingAllRead.value,
                ) { Text(AppStrings.get(R.string.profile_notifications_read_all)) }
            }
        },
    ) { modifier ->
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The branches are checked in order: signed out, first load, error, empty, then the
            // list. Items already listed therefore stay visible during a later load.
            when {
                activeSession == null -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$388720570`)
                loading.value && items.value.isEmpty() -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$-1737656648`)
                errorText.value.isNotBlank() -> item {
                    ProfileCenteredContent { cardModifier ->
                        ProfileStateCard(
                            title = errorText.value,
                            actionText = AppStrings.get(R.string.shell_91bc1a8d0203),
                            onAction = {
                                scope.launch {
                                    // The retry runs in the screen's scope with the same state
                                    // holders the initial load used.
                                    profileNotificationRetry(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page)
                                }
                            },
                            modifier = cardModifier.padding(horizontal = 16.dp),
                        )
                    }
                }
                items.value.isEmpty() -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$220799041`)
                else -> {
                    val content = ProfileNotificationItemContent(
                        items.value, activeSession, scope, service, onOpenNotification,
                        items, hasNext, loadMoreError, openingId, noticeText, errorText,
                    )
                    // The items have no keys, so rows are identified by position.
                    items(count = items.value.size) { index -> content(this, index) }
                    item {
                        // The footer's callback launches the append path of the loader, which
                        // skips itself if a load is running or no next page exists.
                        ProfileLoadMoreFooter(hasNext.value, loadingMore.value, loadMoreError.value) {
                            scope.launch {
                                profileNotificationLoadMore(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page)
                            }
                        }
                    }
                }
            }
        }
    }

    // Shows noticeText, from a failed mark-read or mark-all-read, as a dialog with this screen's
    // title and confirm label.
    ProfileMessageNotice(
        noticeText,
        `ComposableSingletons$ProfileMessageScreensKt`.`lambda$403180093`,
        `ComposableSingletons$ProfileMessageScreensKt`.`lambda$718491318`,
    )
}

/** One notification as the list passed it along: title, time and source, the whole text. */
@Composable
fun ProfileNotificationDetailScreen(
    session: AuthSession?,
    item: ProfileNotificationItem,
    onBack: () -> Unit,
) {
    // The page shows only what the item carries and starts no request.
    ProfileScaffold(title = AppStrings.get(R.string.shell_779398d032ec), onBack = onBack) { modifier ->
        ProfileCenteredContent { contentModifier ->
            Column(modifier = modifier.then(contentModifier).verticalScroll(rememberScrollState()).padding(16.dp)) {
                ProfileCard(modifier = Modifier.fillMaxWidth()) {
                    Text(item.displayTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(item.metaText, color = profileMutedText, style = MaterialTheme.typography.bodySmall)
                    ProfileDivider()
                    // A notification with a blank body shows a fallback string instead of empty
                    // space.
                    Text(
                        item.content.ifBlank { AppStrings.get(R.string.shell_8c4d505e5ac1) },
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}

/** The detail route carries the whole notification in its query, so the detail page needs no fetch. */
fun profileNotificationDetailProductPath(item: ProfileNotificationItem): String {
    // Pairs with a blank value are dropped, so for example an empty content or readAt is left out
    // of the query. profileNotificationItemFromRoute then turns the missing key back into an empty
    // string.
    val query = listOf(
        "id" to item.id.toString(),
        "title" to item.title,
        "content" to item.content,
        "type" to item.type,
        "isRead" to item.isRead.toString(),
        "readAt" to item.readAt,
        "createdAt" to item.createdAt,
        "source" to item.source,
    ).filter { it.second.isNotBlank() }
        .joinToString("&") { (key, value) -> "$key=${encodeRouteValue(value)}" }
    return if (query.isEmpty()) "/profile/notifications/detail" else "/profile/notifications/detail?$query"
}

/**
 * A missing or non-numeric id becomes 0. isRead is true only for "true" or "1", which covers what
 * the path builder writes from isRead.toString().
 */
internal fun AppRoute.profileNotificationItemFromRoute(): ProfileNotificationItem =
    ProfileNotificationItem(
        id = queryValue("id")?.toIntOrNull() ?: 0,
        title = queryValue("title").orEmpty(),
        content = queryValue("content").orEmpty(),
        type = queryValue("type").orEmpty(),
        isRead = queryValue("isRead").orEmpty().let { it == "true" || it == "1" },
        readAt = queryValue("readAt").orEmpty(),
        createdAt = queryValue("createdAt").orEmpty(),
        source = queryValue("source").orEmpty(),
    )

/**
 * Loads a page of notifications: page 1 replacing the list when [reset], else the next page
 * appended (skipped while a load runs or after the last page). Items are kept unique by id.
 */
internal suspend fun profileNotificationListScreenLoad(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileNotificationItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
    reset: Boolean,
) {
    // A reset clears the full-screen error and shows the first-load state. An append clears only
    // the footer error.
    if (reset) {
        loading.value = true
        errorText.value = ""
    } else {
        // An append is skipped while any load is running or after the last page, so fast repeated
        // footer taps do not request the same page twice.
        if (loading.value || loadingMore.value || !hasNext.value) return
        loadingMore.value = true
        loadMoreError.value = ""
    }
    // A reset always asks for page 1; after page 3 has loaded, an append asks for page 4.
    val targetPage = if (reset) 1 else page.intValue + 1
    try {
        val result = service.fetchNotifications(session, targetPage, ProfileMessagePageSize)
        // distinctBy keeps the first copy of each id. An item pushed onto the next page by new
        // arrivals is therefore not listed twice.
        items.value = if (reset) result.items else (items.value + result.items).distinctBy { it.id }
        // The page number advances only after a successful fetch, so a failed append retries the
        // same page.
        page.intValue = targetPage
        hasNext.value = result.hasNext
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        val message = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_58f4a252fc6d))
        // A failed reset fills the full-screen error, while a failed append only fills the footer
        // error.
        if (reset) errorText.value = message else loadMoreError.value = message
    } finally {
        // Both flags are cleared whatever the outcome, so the spinner and footer never stay stuck
        // after a failure.
        loading.value = false
        loadingMore.value = false
    }
}

/**
 * Adapts the append flag to the loader's reset flag: append true means reset false.
 */
internal suspend fun loadNotifications(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileNotificationItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
    append: Boolean,
) = profileNotificationListScreenLoad(session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, reset = !append)

/**
 * Opens a notification; an unread one is first marked read on the server and in the list. The
 * detail opens either way, and a failed mark is reported in the notice.
 */
internal fun profileNotificationListScreenOpenDetail(
    session: AuthSession,
    scope: CoroutineScope,
    openingId: MutableState<Int?>,
    noticeText: MutableState<String>,
    service: ProfileService,
    onOpenDetail: (ProfileNotificationItem) -> Unit,
    errorText: MutableState<String>,
    items: MutableState<List<ProfileNotificationItem>>,
    item: ProfileNotificationItem,
) {
    // Read items open at once with no server call and without touching openingId.
    if (item.isRead) {
        onOpenDetail(item)
        return
    }
    // Only one mark-read runs at a time; a tap during another is dropped and does not open
    // anything.
    if (openingId.value != null) return
    openingId.value = item.id
    scope.launch {
        // This starts as the unread copy, so the detail still opens with it if marking fails.
        var opened = item
        try {
            service.markNotificationRead(session, item.id)
            opened = item.markedRead()
            // The list entry with the same id is replaced, which removes its unread dot and bold
            // title.
            items.value = items.value.map { if (it.id == item.id) opened else it }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The failure is reported through the notice dialog, and the detail still opens
            // afterwards.
            noticeText.value = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_5caff55c2d68))
        } finally {
            // Cleared in finally, so the rows become tappable again even after a failure.
            openingId.value = null
        }
        // This runs after success or an ordinary failure. On cancellation the exception propagates
        // first, so no detail opens.
        onOpenDetail(opened)
    }
}

/**
 * Same call as profileNotificationListScreenOpenDetail under a shorter name, with the arguments
 * unchanged.
 */
internal fun openDetail(
    session: AuthSession,
    scope: CoroutineScope,
    openingId: MutableState<Int?>,
    noticeText: MutableState<String>,
    service: ProfileService,
    onOpenDetail: (ProfileNotificationItem) -> Unit,
    errorText: MutableState<String>,
    items: MutableState<List<ProfileNotificationItem>>,
    item: ProfileNotificationItem,
) = profileNotificationListScreenOpenDetail(session, scope, openingId, noticeText, service, onOpenDetail, errorText, items, item)

/** A notification row: unread dot, title, preview and time; dimmed while it is being opened. */
@Composable
internal fun ProfileNotificationRow(
    modifier: Modifier = Modifier,
    item: ProfileNotificationItem,
    isFirst: Boolean = true,
    isLast: Boolean = true,
    isOpening: Boolean = false,
    showTypeLabel: Boolean = false,
    touchEnabled: Boolean = true,
    showUnreadDot: Boolean = true,
    onClick: () -> Unit,
) {
    // The row ignores taps when touch is disabled or while its own mark-read is running.
    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(enabled = touchEnabled && !isOpening, onClick = onClick),
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 8dp box is always laid out, so titles line up whether or not the dot is drawn.
            Box(modifier = Modifier.size(8.dp).clip(CircleShape)) {
                if (showUnreadDot && !item.isRead) {
                    Surface(modifier = Modifier.fillMaxSize(), color = profileDestructiveColor) {}
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Unread notifications get a semibold title.
                Text(
                    item.displayTitle,
                    fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(item.preview, color = profileMutedText, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                // With the label on and type "system", the line reads "system · " followed by
                // metaText. A blank type falls back to metaText alone.
                Text(
                    if (showTypeLabel && item.type.isNotBlank()) "${item.type} · ${item.metaText}" else item.metaText,
                    color = profileTertiaryText,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The spinner takes the chevron's place while the row is being marked read.
            if (isOpening) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = profileTertiaryText)
            }
        }
    }
}

/** Likes the user's check-ins received; a tap opens the liked check-in. */
@Composable
fun ProfileLikeMessageListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenTarget: (String) -> Unit,
) {
    val service = remember { ProfileService() }
    val scope = rememberCoroutineScope()
    // The same set of state holders as the notification list, passed to the like loaders.
    val items = remember { mutableStateOf<List<ProfileReceivedLikeItem>>(emptyList()) }
    val hasNext = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf("") }
    val loadMoreError = remember { mutableStateOf("") }
    val page = remember { mutableIntStateOf(1) }
    val noticeText = remember { mutableStateOf("") }
    val activeSession = session?.takeIf { it.isValid }

    // This effect is always composed and keyed on the valid session's openid. It does nothing
    // while there is no valid session, and it reloads when the user changes.
    LaunchedEffect(activeSession?.openid) {
        if (activeSession != null) {
            ProfileLikeResetLoad(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page)
        }
    }

    ProfileScaffold(title = AppStrings.get(R.string.shell_db9b2eb622e6), onBack = onBack) { modifier ->
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                activeSession == null -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$-1667220785`)
                loading.value && items.value.isEmpty() -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$2004964369`)
                errorText.value.isNotBlank() -> item {
                    ProfileCenteredContent { cardModifier ->
                        ProfileStateCard(
                            title = errorText.value,
                            actionText = AppStrings.get(R.string.shell_91bc1a8d0203),
                            onAction = {
                                scope.launch {
                                    ProfileLikeResetLoad(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page)
                                }
                            },
                            modifier = cardModifier.padding(horizontal = 16.dp),
                        )
                    }
                }
                items.value.isEmpty() -> item(content = `ComposableSingletons$ProfileMessageScreensKt`.`lambda$-1118448280`)
                else -> {
                    // The row builder gets the state holders themselves, not only the current
                    // items.
                    val content = ProfileLikeListItem(items.value, onOpenTarget, items, hasNext, loadMoreError, noticeText)
                    items(count = items.value.size) { index -> content(this, index) }
                    item {
                        ProfileLoadMoreFooter(hasNext.value, loadingMore.value, loadMoreError.value) {
                            scope.launch {
                                // The footer starts the append load in the screen's scope with the
                                // same state holders as the first load.
                                ProfileLikeAppendLoad(activeSession, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page)
                            }
                        }
                    }
                }
            }
        }
    }

    // Shows noticeText as a dialog with this screen's own title and confirm label.
    ProfileMessageNotice(
        noticeText,
        `ComposableSingletons$ProfileMessageScreensKt`.`lambda$-835470356`,
        `ComposableSingletons$ProfileMessageScreensKt`.`lambda$421626963`,
    )
}

/**
 * LikeRowContent returns a composable that takes a modifier, and it is invoked at once with this
 * one.
 */
@Composable
internal fun ProfileLikeItemBody(
    item: ProfileReceivedLikeItem,
    index: Int,
    onOpenProductPath: (String) -> Unit,
    itemsState: MutableState<List<ProfileReceivedLikeItem>>,
    hasNextState: MutableState<Boolean>,
    loadMoreErrorState: MutableState<String>,
    noticeTextState: MutableState<String>,
    modifier: Modifier = Modifier,
) {
    LikeRowContent(item, index, onOpenProductPath, itemsState, hasNextState, loadMoreErrorState, noticeTextState)(modifier)
}

/** One received like: the liker's avatar and name, the date, and a chevron when it can be opened. */
@Composable
internal fun ProfileLikeMessageRow(
    modifier: Modifier,
    item: ProfileReceivedLikeItem,
    isFirst: Boolean,
    isLast: Boolean,
    isGroupLeader: Boolean = false,
    onOpen: () -> Unit,
) {
    // The whole row is clickable even when the check-in cannot be opened; the chevron is the only
    // visual difference.
    Surface(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(onClick = onOpen),
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The remote avatar address is normalised before the blank check, and the normalised
            // value is what loads.
            val avatar = normalizeRemoteAssetUrl(item.avatar)
            Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                // The placeholder mark is drawn first, so it stays visible under the image
                // wherever the image draws nothing, including when the avatar is blank.
                ProfileAvatarMark(modifier = Modifier.size(40.dp))
                if (avatar.isNotBlank()) {
                    AsyncImage(
                        model = avatar,
                        contentDescription = item.displayName,
                        modifier = Modifier.size(40.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(item.displayName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Icon(Icons.Filled.Favorite, contentDescription = null, tint = AppColors.red, modifier = Modifier.size(14.dp))
                }
                Text(AppStrings.get(R.string.profile_like_row_text), color = profileMutedText, style = MaterialTheme.typography.bodySmall)
                // The date line is left out entirely when the date is blank.
                if (item.date.isNotBlank()) {
                    Text(item.date, color = profileTertiaryText, style = MaterialTheme.typography.labelSmall)
                }
            }
            // The chevron appears only for likes whose check-in can be opened.
            if (item.canOpenCheckin) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = profileTertiaryText)
            }
        }
    }
}

/**
 * Loads a page of received likes: page 1 replacing the list when [reset], else the next page
 * appended (skipped while a load runs or after the last page), kept unique by stableKey.
 */
internal suspend fun loadLikePage(
    session: AuthSession,
    service: ProfileService,
    items: MutableState<List<ProfileReceivedLikeItem>>,
    hasNext: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    errorText: MutableState<String>,
    loadMoreError: MutableState<String>,
    page: MutableIntState,
    reset: Boolean,
) = ProfileLikeMessageListScreenLoad(session, service, items, hasNext, loading, loadingMore, errorText, loadMoreError, page, reset)

/**
 * The dialog exists only while noticeText is non-blank. Confirming or dismissing clears the text,
 * which removes it, and each caller supplies its own title and button label.
 */
@Composable
private fun ProfileMessageNotice(
    noticeText: MutableState<String>,
    title: @Composable () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit,
) {
    // A blank notice shows nothing, so writing an empty string is how callers close it.
    if (noticeText.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { noticeText.value = "" },
            confirmButton = { TextButton(onClick = { noticeText.value = "" }, content = confirmLabel) },
            title = title,
            text = { Text(noticeText.value) },
        )
    }
}
