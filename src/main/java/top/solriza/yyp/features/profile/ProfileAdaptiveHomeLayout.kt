/*
 * Lays out the profile home screen in one of two ways, chosen by window width: a lazy list for
 * compact windows and a width-capped scrolling column for wider ones. ProfileAdaptiveHomeContent
 * receives all state and item lists from the caller and passes them on unchanged. Both paths build
 * their action groups through profileActionGroupContents, which drops any group without items.
 * User input goes back only through the ProfileHomeContentActions callbacks, so the expanded group
 * lives with the caller, and each tap asks the caller to change it. Grid column counts come from
 * profileAdaptiveInnerWidth, which applies the same maximum widths as the wide layout's
 * yypReadableWidth call, so the thresholds are compared against the width the cards actually get.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

/**
 * Cap on content width for medium, expanded and large windows. The same constant feeds both
 * yypReadableWidth and profileAdaptiveInnerWidth, so changing it here keeps the layout and the
 * column thresholds consistent.
 */
private val ProfileAdaptiveContentMaxWidth = 1040.dp

/**
 * Chooses the layout again each time YypAdaptiveBox supplies window info. Only the compact path
 * uses listState. The wide path makes its own scroll state inside its branch, and that state is
 * kept only while the wide branch stays composed.
 */
@Composable
internal fun ProfileAdaptiveHomeContent(
    listState: LazyListState,
    session: AuthSession?,
    isAuthenticating: Boolean,
    loadingProfile: Boolean,
    userRight: ProfileUserRightInfo,
    settingsItems: List<ProfileActionItem>,
    favoriteItems: List<ProfileActionItem>,
    messageItems: List<ProfileActionItem>,
    memberItems: List<ProfileActionItem>,
    aboutItems: List<ProfileActionItem>,
    accountItems: List<ProfileActionItem>,
    expandedGroup: ProfileActionGroup?,
    bottomContentPadding: Dp = 0.dp,
    actions: ProfileHomeContentActions,
) {
    YypAdaptiveBox(modifier = Modifier.fillMaxSize().background(profilePageBackground)) { adaptive ->
        if (adaptive.isCompactWidth) {
            ProfileCompactHomeContent(
                listState = listState,
                session = session,
                isAuthenticating = isAuthenticating,
                loadingProfile = loadingProfile,
                userRight = userRight,
                settingsItems = settingsItems,
                favoriteItems = favoriteItems,
                messageItems = messageItems,
                memberItems = memberItems,
                aboutItems = aboutItems,
                accountItems = accountItems,
                expandedGroup = expandedGroup,
                bottomContentPadding = bottomContentPadding,
                actions = actions,
            )
        } else {
            ProfileAdaptiveHomeScrollableContent(
                adaptive = adaptive,
                session = session,
                isAuthenticating = isAuthenticating,
                loadingProfile = loadingProfile,
                userRight = userRight,
                settingsItems = settingsItems,
                favoriteItems = favoriteItems,
                messageItems = messageItems,
                memberItems = memberItems,
                aboutItems = aboutItems,
                accountItems = accountItems,
                expandedGroup = expandedGroup,
                bottomContentPadding = bottomContentPadding,
                actions = actions,
            )
        }
    }
}

/**
 * Single lazy column in this order: title, account card, VIP card (signed in only), then one card
 * per non-empty action group. Spacing and padding come from LocalYypUiMetrics and scale with it.
 * The bottom padding is the scaled 28dp gap plus the caller's bottomContentPadding.
 */
@Composable
private fun ProfileCompactHomeContent(
    listState: LazyListState,
    session: AuthSession?,
    isAuthenticating: Boolean,
    loadingProfile: Boolean,
    userRight: ProfileUserRightInfo,
    settingsItems: List<ProfileActionItem>,
    favoriteItems: List<ProfileActionItem>,
    messageItems: List<ProfileActionItem>,
    memberItems: List<ProfileActionItem>,
    aboutItems: List<ProfileActionItem>,
    accountItems: List<ProfileActionItem>,
    expandedGroup: ProfileActionGroup?,
    bottomContentPadding: Dp,
    actions: ProfileHomeContentActions,
) {
    val metrics = LocalYypUiMetrics.current
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(profilePageBackground)
            .padding(horizontal = metrics.pageHorizontalPadding),
        state = listState,
        contentPadding = PaddingValues(bottom = metrics.scaled(28.dp) + bottomContentPadding),
        verticalArrangement = Arrangement.spacedBy(metrics.contentSpacing),
    ) {
        item {
            ProfileHomeTitle(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = metrics.scaled(28.dp), bottom = metrics.scaled(14.dp)),
            )
        }
        item {
            ProfileAccountCard(
                session = session,
                isAuthenticating = isAuthenticating,
                onOpenLogin = actions.onOpenLogin,
                onCopyOpenId = actions.onCopyOpenId,
                onOpenUserSetting = actions.onOpenUserSetting,
            )
        }
        // A null session means nobody is signed in, so the VIP card is left out entirely rather
        // than shown empty.
        if (session != null) {
            item {
                ProfileVipCard(
                    userRight = userRight,
                    loading = loadingProfile,
                    onClick = actions.onOpenVip,
                )
            }
        }
        // The items have no keys, so the lazy list tracks them by position. When a group gains its
        // first item or loses its last, every card after it moves to a new position.
        profileActionGroupContents(
            settingsItems = settingsItems,
            favoriteItems = favoriteItems,
            messageItems = messageItems,
            memberItems = memberItems,
            aboutItems = aboutItems,
            accountItems = accountItems,
        ).forEach { content ->
            item {
                // Each card receives the shared expandedGroup value rather than a per-card flag.
                // Whether a given card counts as open depends on comparing that value with its own
                // group.
                ProfileActionGroupCard(
                    title = content.title,
                    icon = content.icon,
                    group = content.group,
                    expandedGroup = expandedGroup,
                    items = content.items,
                    onToggleGroup = actions.onToggleActionGroup,
                    onAction = actions.onAction,
                )
            }
        }
    }
}

/**
 * Wide layout. The Box centres a column whose width is capped, and that column scrolls. Padding
 * comes after verticalScroll in the modifier chain, so it sits inside the scrolled content: the
 * 20dp top and the 36dp-plus-caller bottom padding scroll with the cards instead of staying fixed.
 */
@Composable
private fun ProfileAdaptiveHomeScrollableContent(
    adaptive: YypWindowAdaptiveInfo,
    session: AuthSession?,
    isAuthenticating: Boolean,
    loadingProfile: Boolean,
    userRight: ProfileUserRightInfo,
    settingsItems: List<ProfileActionItem>,
    favoriteItems: List<ProfileActionItem>,
    messageItems: List<ProfileActionItem>,
    memberItems: List<ProfileActionItem>,
    aboutItems: List<ProfileActionItem>,
    accountItems: List<ProfileActionItem>,
    expandedGroup: ProfileActionGroup?,
    bottomContentPadding: Dp,
    actions: ProfileHomeContentActions,
) {
    // TopCenter alignment centres the capped column horizontally when the window is wider than the
    // cap.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The 760dp compact cap here is the same literal used in profileAdaptiveInnerWidth. Both
        // must match, or the column-count thresholds will be measured against a different width
        // than the one laid out.
        Column(
            modifier = Modifier
                .yypReadableWidth(
                    adaptiveInfo = adaptive,
                    compactMaxWidth = 760.dp,
                    mediumMaxWidth = ProfileAdaptiveContentMaxWidth,
                    expandedMaxWidth = ProfileAdaptiveContentMaxWidth,
                    largeMaxWidth = ProfileAdaptiveContentMaxWidth,
                )
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = adaptive.pageHorizontalPadding,
                    top = 20.dp,
                    end = adaptive.pageHorizontalPadding,
                    bottom = 36.dp + bottomContentPadding,
                ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ProfileHomeTitle(modifier = Modifier.fillMaxWidth().padding(bottom = 2.dp))
            ProfileAdaptiveHero(
                adaptive = adaptive,
                session = session,
                isAuthenticating = isAuthenticating,
                loadingProfile = loadingProfile,
                userRight = userRight,
                actions = actions,
            )
            ProfileAdaptiveActionGroups(
                adaptive = adaptive,
                settingsItems = settingsItems,
                favoriteItems = favoriteItems,
                messageItems = messageItems,
                memberItems = memberItems,
                aboutItems = aboutItems,
                accountItems = accountItems,
                expandedGroup = expandedGroup,
                actions = actions,
            )
        }
    }
}

/**
 * Centred bold screen title, read from AppStrings. Both layouts use it; only the padding passed in
 * differs.
 */
@Composable
private fun ProfileHomeTitle(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = AppStrings.get(R.string.shell_a82c993d7388),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Puts the account and VIP cards side by side only when someone is signed in and the inner width
 * is at least 700dp. Otherwise they stack. For example, a 1040dp cap with 24dp side padding gives
 * 992dp, which selects the row. A signed-out session always stacks, and the stack then shows just
 * the account card.
 */
@Composable
private fun ProfileAdaptiveHero(
    adaptive: YypWindowAdaptiveInfo,
    session: AuthSession?,
    isAuthenticating: Boolean,
    loadingProfile: Boolean,
    userRight: ProfileUserRightInfo,
    actions: ProfileHomeContentActions,
) {
    // The null check comes first, so the width is only measured for a signed-in session. In the
    // Row branch below, session is therefore known to be non-null.
    val useDoubleRow = session != null && profileAdaptiveInnerWidth(adaptive) >= 700.dp
    if (useDoubleRow) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The account card takes whatever width the fixed-width VIP card leaves, through
            // weight(1f).
            ProfileAccountCard(
                session = session,
                isAuthenticating = isAuthenticating,
                onOpenLogin = actions.onOpenLogin,
                onCopyOpenId = actions.onCopyOpenId,
                onOpenUserSetting = actions.onOpenUserSetting,
                modifier = Modifier.weight(1f),
            )
            // The VIP card is 330dp wide on expanded windows and 300dp otherwise. At the 700dp
            // minimum plus 12dp spacing, the account card still gets at least 358dp.
            ProfileVipCard(
                userRight = userRight,
                loading = loadingProfile,
                onClick = actions.onOpenVip,
                modifier = Modifier.width(if (adaptive.isExpandedWidth) 330.dp else 300.dp),
            )
        }
    } else {
        // Stacked fallback, with tighter 8dp spacing than the 12dp used between cards in the row.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProfileAccountCard(
                session = session,
                isAuthenticating = isAuthenticating,
                onOpenLogin = actions.onOpenLogin,
                onCopyOpenId = actions.onCopyOpenId,
                onOpenUserSetting = actions.onOpenUserSetting,
            )
            // Same sign-in rule as the compact list: no VIP card without a session.
            if (session != null) {
                ProfileVipCard(
                    userRight = userRight,
                    loading = loadingProfile,
                    onClick = actions.onOpenVip,
                )
            }
        }
    }
}

/**
 * Renders the action groups in one of two modes. When the window supports a supporting pane and no
 * group is expanded, it shows a grid of summary cards. Tapping one asks the caller to expand that
 * group; the non-null expandedGroup then switches rendering to the list mode, where every group
 * shows as a header and only the chosen one opens.
 */
@Composable
private fun ProfileAdaptiveActionGroups(
    adaptive: YypWindowAdaptiveInfo,
    settingsItems: List<ProfileActionItem>,
    favoriteItems: List<ProfileActionItem>,
    messageItems: List<ProfileActionItem>,
    memberItems: List<ProfileActionItem>,
    aboutItems: List<ProfileActionItem>,
    accountItems: List<ProfileActionItem>,
    expandedGroup: ProfileActionGroup?,
    actions: ProfileHomeContentActions,
) {
    val groupContents = profileActionGroupContents(
        settingsItems = settingsItems,
        favoriteItems = favoriteItems,
        messageItems = messageItems,
        memberItems = memberItems,
        aboutItems = aboutItems,
        accountItems = accountItems,
    )
    // Nothing is drawn when every item list is empty, so the grid is never asked to lay out zero
    // groups.
    if (groupContents.isEmpty()) return
    if (adaptive.supportsSupportingPane && expandedGroup == null) {
        // Summary columns are limited to the number of groups. For example, two non-empty groups
        // on a window wide enough for 3 columns get 2 columns, instead of a row with an empty
        // third slot.
        val columns = profileSummaryColumns(adaptive).coerceAtMost(groupContents.size)
        ProfileAdaptiveGrid(items = groupContents, columns = columns) { content, modifier ->
            ProfileAdaptiveGroupSummaryCard(
                content = content,
                modifier = modifier,
                onClick = { actions.onToggleActionGroup(content.group) },
            )
        }
    } else {
        // List mode. Every group gets a header, and the one matching expandedGroup also shows its
        // item grid.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            groupContents.forEach { content ->
                ProfileAdaptiveActionGroup(
                    adaptive = adaptive,
                    content = content,
                    expandedGroup = expandedGroup,
                    actions = actions,
                )
            }
        }
    }
}

/**
 * One collapsible group. Tapping the header sends null when this group is already open and this
 * group's id otherwise. Because the caller holds a single expandedGroup value, opening one group
 * replaces whichever was open before.
 */
@Composable
private fun ProfileAdaptiveActionGroup(
    adaptive: YypWindowAdaptiveInfo,
    content: ProfileActionGroupContent,
    expandedGroup: ProfileActionGroup?,
    actions: ProfileHomeContentActions,
) {
    val expanded = expandedGroup == content.group
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clickable {
                    // Sending null collapses this group. Sending content.group expands it and, by
                    // replacing the shared value, closes any other.
                    actions.onToggleActionGroup(if (expanded) null else content.group)
                }
                .padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Smaller badge (26dp circle, 16dp glyph) than the 38dp/20dp defaults used on the
            // summary cards.
            ProfileAdaptiveGroupIcon(content.icon, content.title, size = 26.dp, iconSize = 16.dp)
            Text(
                text = content.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Icon(
                imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = AppStrings.get(if (expanded) R.string.shell_5d5815647c76 else R.string.shell_b0e24833f752),
                tint = profileTertiaryText,
            )
        }
        // The item grid animates in and out rather than appearing abruptly. Its column count
        // depends on both the width and the group's maximumColumns.
        AnimatedVisibility(visible = expanded) {
            ProfileAdaptiveGrid(
                items = content.items,
                columns = profileActionColumns(adaptive, content.maximumColumns),
            ) { item, modifier ->
                ProfileAdaptiveActionButton(
                    item = item,
                    modifier = modifier,
                    onClick = { actions.onAction(item) },
                )
            }
        }
    }
}

/**
 * Clickable card for summary mode, showing the group icon, title and item count. It does not
 * change expansion itself; it only runs the onClick it is given.
 */
@Composable
private fun ProfileAdaptiveGroupSummaryCard(
    content: ProfileActionGroupContent,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    Surface(
        modifier = modifier
            .heightIn(min = 78.dp)
            .clickable(onClick = onClick),
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProfileAdaptiveGroupIcon(content.icon, content.title)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = content.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The item count is passed as a format argument to the localized string.
                Text(
                    text = AppStrings.get(R.string.shell_2750069106be, content.items.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = profileMutedText,
                )
            }
            // No contentDescription: the arrow is decorative, and the title already labels the
            // card.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = profileTertiaryText,
            )
        }
    }
}

/**
 * One action tile. A disabled item is drawn at 48% opacity, and its clickable is turned off, so
 * taps never reach onClick. A destructive item uses the destructive colour for its title as well
 * as its icon.
 */
@Composable
private fun ProfileAdaptiveActionButton(
    item: ProfileActionItem,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val destructiveColor = profileDestructiveColor
    // Destructive actions use the destructive color for the icon badge instead of the item tint.
    val accent = if (item.destructive) destructiveColor else item.tint
    Surface(
        modifier = modifier
            .heightIn(min = 74.dp)
            .alpha(if (item.enabled) 1f else 0.48f)
            .clickable(enabled = item.enabled, onClick = onClick),
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Circular badge filled with the accent colour at 12% alpha, behind an icon in the
            // full accent colour.
            Surface(
                modifier = Modifier.size(36.dp),
                shape = CircleShape,
                color = accent.copy(alpha = 0.12f),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = item.icon,
                        contentDescription = item.title,
                        tint = accent,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Titles may wrap to two lines before being ellipsized; the right-hand text is
                // limited to one.
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (item.destructive) destructiveColor else AppColors.primaryText,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank subtitle, whether empty or whitespace only, is left out, so it adds no
                // empty line or column spacing.
                if (item.subtitle.isNotBlank()) {
                    Text(
                        text = item.subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = profileMutedText,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Trailing text is shown only when non-blank. It shares the row with the weighted
            // title column, so a long value can squeeze the title.
            if (item.rightText.isNotBlank()) {
                Text(
                    text = item.rightText,
                    style = MaterialTheme.typography.bodySmall,
                    color = profileMutedText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Decorative arrow with no description; the icon's title already describes the tile.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = profileTertiaryText,
            )
        }
    }
}

/**
 * Circular badge in the theme's primary colour at 11% alpha, with a primary-tinted icon. The size
 * and iconSize defaults (38dp/20dp) suit summary cards; group headers pass smaller values.
 */
@Composable
private fun ProfileAdaptiveGroupIcon(
    icon: ImageVector,
    title: String,
    size: Dp = 38.dp,
    iconSize: Dp = 20.dp,
) {
    Surface(
        modifier = Modifier.size(size),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.11f),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(iconSize),
            )
        }
    }
}

/**
 * Lays items out as rows of equal-width cells. Items are chunked into groups of the column count,
 * and each cell gets weight(1f). A short last row is padded with weighted Spacers so its cells
 * keep the same width as cells in full rows. For example, 5 items in 3 columns give rows of 3 and
 * 2, and the second row gets one Spacer, so each cell is a third of the width.
 */
@Composable
private fun <T> ProfileAdaptiveGrid(
    items: List<T>,
    columns: Int,
    itemContent: @Composable (T, Modifier) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked throws for sizes below 1, so the column count is raised to at least 1 here.
        items.chunked(columns.coerceAtLeast(1)).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item ->
                    itemContent(item, Modifier.weight(1f))
                }
                // When columns is 0 or negative, this count is zero or negative and repeat adds no
                // Spacers.
                repeat(columns - rowItems.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Builds the six groups in a fixed order. Each has a localized title, an icon, its group id and
 * its items. Messages, About and Account limit their item grids to 2 columns. Groups without items
 * are filtered out, so they neither render nor count toward the number of summary columns.
 */
private fun profileActionGroupContents(
    settingsItems: List<ProfileActionItem>,
    favoriteItems: List<ProfileActionItem>,
    messageItems: List<ProfileActionItem>,
    memberItems: List<ProfileActionItem>,
    aboutItems: List<ProfileActionItem>,
    accountItems: List<ProfileActionItem>,
) = listOf(
    ProfileActionGroupContent(AppStrings.get(R.string.shell_7debf9cb0372), Icons.Filled.Settings, ProfileActionGroup.Settings, settingsItems),
    ProfileActionGroupContent(AppStrings.get(R.string.shell_d07cee786ae5), Icons.Outlined.Bookmark, ProfileActionGroup.Favorites, favoriteItems),
    ProfileActionGroupContent(AppStrings.get(R.string.shell_dc6de3fa868f), Icons.Filled.Notifications, ProfileActionGroup.Messages, messageItems, maximumColumns = 2),
    ProfileActionGroupContent(AppStrings.get(R.string.shell_ed6b21268848), Icons.Filled.CardGiftcard, ProfileActionGroup.Member, memberItems),
    ProfileActionGroupContent(AppStrings.get(R.string.shell_599ad7e6f230), Icons.Filled.Info, ProfileActionGroup.About, aboutItems, maximumColumns = 2),
    ProfileActionGroupContent(AppStrings.get(R.string.shell_37cbe3acac85), Icons.Filled.Person, ProfileActionGroup.Account, accountItems, maximumColumns = 2),
).filter { it.items.isNotEmpty() }

/**
 * Three summary columns from an inner width of 820dp upward, two below. For example, 992dp gives 3
 * and 760dp gives 2.
 */
private fun profileSummaryColumns(adaptive: YypWindowAdaptiveInfo): Int = when {
    profileAdaptiveInnerWidth(adaptive) >= 820.dp -> 3
    else -> 2
}

/**
 * Picks a column count from the inner width (3 at 740dp and up, 2 from 440dp, else 1), then limits
 * it by the group's maximumColumns. When that is null, the limit is 3 on expanded windows and 2
 * otherwise. For example, 800dp with a limit of 2 gives 2, and 500dp on an expanded window with no
 * limit gives min(2, 3) = 2.
 */
private fun profileActionColumns(adaptive: YypWindowAdaptiveInfo, maximumColumns: Int?): Int {
    val widthColumns = when {
        profileAdaptiveInnerWidth(adaptive) >= 740.dp -> 3
        profileAdaptiveInnerWidth(adaptive) >= 440.dp -> 2
        else -> 1
    }
    // The final coerceAtLeast(1) keeps a zero or negative maximumColumns from yielding a column
    // count below 1.
    return minOf(widthColumns, maximumColumns ?: if (adaptive.isExpandedWidth) 3 else 2).coerceAtLeast(1)
}

/**
 * Width available to cards inside the wide layout. The window width is limited by the content cap
 * for its size class; a null cap falls back to the window width itself. Then the horizontal
 * padding on both sides is subtracted, clamped at zero. For example, a 1280dp window with a 1040dp
 * cap and 24dp padding gives 1040 - 48 = 992dp.
 */
private fun profileAdaptiveInnerWidth(adaptive: YypWindowAdaptiveInfo): Dp {
    val maxContentWidth = adaptive.contentMaxWidth(
        compactMaxWidth = 760.dp,
        mediumMaxWidth = ProfileAdaptiveContentMaxWidth,
        expandedMaxWidth = ProfileAdaptiveContentMaxWidth,
        largeMaxWidth = ProfileAdaptiveContentMaxWidth,
    ) ?: adaptive.maxWidth
    return (minOf(adaptive.maxWidth, maxContentWidth) - adaptive.pageHorizontalPadding * 2).coerceAtLeast(0.dp)
}
