/*
 * Shared Compose building blocks for the profile screens: theme-aware colors, a scaffold with a
 * back-button top bar, cards, tappable action rows, state and load-more footers, an avatar mark,
 * section titles, and helpers that build routes for favorite items. The color accessors are
 * @Composable getters that read AppColors whenever they are accessed, so they follow the current
 * theme and can only be used during composition. ProfileScaffold passes its content a prepared
 * modifier, and ProfileCenteredContent can narrow that content to a centered column. The route
 * helpers assemble path strings whose query values go through encodeRouteValue.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import java.net.URLEncoder

import kotlin.comparisons.maxOf

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * A plain value rather than a getter, because a shape needs no theme lookup; ProfileCard uses it
 * for every card.
 */
internal val ProfileCardShape: RoundedCornerShape = RoundedCornerShape(8.dp)

internal val ProfilePageBackground: Color
    @Composable get() = AppColors.groupedBackground

internal val ProfileCardContainer: Color
    @Composable get() = AppColors.surface

internal val ProfileMutedText: Color
    @Composable get() = AppColors.secondaryText

internal val ProfileTertiaryText: Color
    @Composable get() = AppColors.tertiaryText

internal val ProfileDividerColor: Color
    @Composable get() = AppColors.separator

internal val ProfileWarningSurface: Color
    @Composable get() = AppColors.warningSurface

internal val ProfileWarningText: Color
    @Composable get() = AppColors.warningText

internal val ProfileDestructiveColor: Color
    /**
     * Chooses between two fixed reds through AppColors.dynamic; ProfileActionRow uses it for both
     * the icon and the title of destructive rows.
     */
    @Composable get() = AppColors.dynamic(Color(0xFFDC2626), Color(0xFFFF6B6B))

@Composable
internal fun ProfileScaffold(
    title: String,
    onBack: () -> Unit,
    action: (@Composable () -> Unit)? = null,
    navigationBarColor: Color? = null,
    containerColor: Color = ProfilePageBackground,
    content: @Composable (Modifier) -> Unit,
) {
    // The system-bar effect runs only when a navigation bar color is given. In that case the
    // content insets are also zeroed, so the content receives only the top-bar padding and must
    // handle the bottom insets itself.
    if (navigationBarColor != null) {
        AppSystemBarsEffect(navigationBarColor = navigationBarColor)
    }
    // The top bar always uses ProfilePageBackground, even when containerColor differs. The content
    // lambda gets a modifier that fills the screen, paints containerColor and applies the scaffold
    // padding, so content that drops this modifier will sit under the top bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(title) },
                navigationIcon = { IconButton(onClick = onBack, content = profileBackIcon) },
                actions = { action?.invoke() },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = ProfilePageBackground,
                        navigationIconContentColor = AppColors.brand,
                        titleContentColor = AppColors.primaryText,
                        actionIconContentColor = AppColors.brand,
                    ),
            )
        },
        containerColor = containerColor,
        contentWindowInsets = if (navigationBarColor != null) WindowInsets(0.dp) else ScaffoldDefaults.contentWindowInsets,
    ) { innerPadding ->
        content(
            Modifier
                .fillMaxSize()
                .background(containerColor)
                .padding(innerPadding),
        )
    }
}

@Composable
internal fun ProfileCenteredContent(
    content: @Composable (Modifier) -> Unit,
) {
    // The outer Box spans the full width and pins content to the top center. The supplied modifier
    // caps width at 760dp, so a 1000dp screen gets a centered 760dp column while a 400dp screen
    // uses all 400dp.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        content(
            Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth(),
        )
    }
}

@Composable
internal fun ProfileCard(
    modifier: Modifier = Modifier,
    containerColor: Color = ProfileCardContainer,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Card padding and item spacing come from the scaled UI metrics, so they grow or shrink with
    // the app's scaling, while the corner shape stays fixed at 8dp.
    val metrics = LocalYypUiMetrics.current
    Card(
        modifier = modifier,
        shape = ProfileCardShape,
        colors = CardDefaults.cardColors(containerColor = containerColor),
    ) {
        Column(
            modifier = Modifier.padding(metrics.panelContentPadding),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
            content = content,
        )
    }
}

@Composable
internal fun ProfileActionRow(
    title: String,
    subtitle: String = "",
    rightText: String = "",
    icon: ImageVector,
    iconTint: Color = MaterialTheme.colorScheme.primary,
    destructive: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val metrics = LocalYypUiMetrics.current
    // The destructive color is read once, and the same value drives both the icon tint and the
    // title color.
    val destructiveColor = ProfileDestructiveColor
    val tint = if (destructive) destructiveColor else iconTint
    // The height is the larger of a fixed 52dp and a scaled 66dp. At a scale of 0.7 the scaled
    // value is 46.2dp, so the row stays 52dp. Because clickable comes before padding, the
    // horizontal padding is also inside the tap area, and enabled=false only blocks clicks without
    // changing the row's look.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(maxOf(52.dp, metrics.scaled(66.dp)))
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = metrics.scaled(2.dp)),
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circular badge behind the icon uses the same tint at 11% alpha, so destructive rows
        // get a faint red disc.
        Surface(
            modifier = Modifier.size(metrics.scaled(34.dp)),
            shape = CircleShape,
            color = tint.copy(alpha = 0.11f),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = icon,
                    contentDescription = title,
                    modifier = Modifier.size(metrics.scaled(19.dp)),
                    tint = tint,
                )
            }
        }
        // Weight 1 gives the text column all space left over by the badge, the right text and the
        // chevron. Long titles and subtitles are cut to one line with an ellipsis instead of
        // pushing those trailing items off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(3.dp)),
        ) {
            Text(
                title,
                color = if (destructive) destructiveColor else AppColors.primaryText,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The default empty subtitle counts as blank, so a row without a subtitle shows only
            // the title and stays vertically centered.
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    color = ProfileMutedText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The right-hand text also appears only when it is non-blank; the chevron after it is
        // always drawn.
        if (rightText.isNotBlank()) {
            Text(
                rightText,
                color = ProfileMutedText,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = ProfileTertiaryText,
        )
    }
}

@Composable
internal fun ProfileDivider() {
    // A thin 0.7dp rule in the theme separator color, meant to go between action rows inside a
    // card.
    HorizontalDivider(thickness = 0.7.dp, color = ProfileDividerColor)
}

@Composable
internal fun ProfileStateCard(
    title: String,
    message: String = "",
    loading: Boolean = false,
    actionText: String = "",
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The inner Column centers everything horizontally inside the card. Its spacing is a fixed
    // 10dp, unlike the scaled spacing of ProfileCard's own column.
    ProfileCard(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The spinner sits above the title only while loading. The title is always shown, so a
            // loading state still needs a title string.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(26.dp),
                    strokeWidth = 2.dp,
                )
            }
            Text(title, fontWeight = FontWeight.SemiBold)
            if (message.isNotBlank()) {
                Text(
                    message,
                    color = ProfileMutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The button appears only when it has both a non-blank label and a callback; either
            // one alone shows nothing.
            if (actionText.isNotBlank() && onAction != null) {
                Button(onClick = onAction) {
                    Text(actionText)
                }
            }
        }
    }
}

@Composable
internal fun ProfileLoadMoreFooter(
    hasNext: Boolean,
    loadingMore: Boolean,
    errorText: String,
    onLoadMore: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The branches are checked in order, so an error wins over pagination. With a non-blank
        // errorText the retry button shows even if hasNext is false, and the end-of-list text
        // appears only when there is no error and no next page.
        when {
            errorText.isNotBlank() -> {
                Text(
                    errorText,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = onLoadMore) {
                    Text(AppStrings.get(R.string.shell_91bc1a8d0203))
                }
            }

            hasNext -> {
                // The button is disabled while a page is loading, which blocks repeated onLoadMore
                // calls, and its label switches to the loading text during that time.
                OutlinedButton(onClick = onLoadMore, enabled = !loadingMore) {
                    Text(
                        if (loadingMore) {
                            AppStrings.get(R.string.shell_514c33af5cf4)
                        } else {
                            AppStrings.get(R.string.shell_3a0fab4978fb)
                        },
                    )
                }
            }

            else -> {
                Text(
                    AppStrings.get(R.string.shell_df8540a37d04),
                    color = ProfileMutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
internal fun ProfileAvatarMark(
    modifier: Modifier = Modifier,
    background: Color? = null,
    color: Color? = null,
) {
    // A null color argument falls back to the brand wash background and the brand tint.
    val containerColor = background ?: AppColors.brandWash
    val tint = color ?: AppColors.brand
    // The 54dp size and circular clip come after the caller's modifier, so the caller cannot
    // resize the mark. The icon fills 56% of it, about 30dp.
    Surface(
        modifier = modifier.size(54.dp).clip(CircleShape),
        shape = CircleShape,
        color = containerColor,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = AppStrings.get(R.string.shell_a05cd5bfcbcd),
                modifier = Modifier.fillMaxSize(0.56f),
                tint = tint,
            )
        }
    }
}

@Composable
internal fun ProfileSectionTitle(
    title: String,
    subtitle: String = "",
) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        if (subtitle.isNotBlank()) {
            Text(
                subtitle,
                color = ProfileMutedText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Builds the favorites route with the category's routeValue put into the query string without
 * encoding.
 */
internal fun profileRouteWithCategory(category: ProfileFavoriteCategory): String =
    "/profile/favorites?category=${category.routeValue}"

internal fun profileFavoriteItemSubtitle(
    category: ProfileFavoriteCategory,
    item: ProfileFavoriteItem,
): String {
    // The subtitle is chosen by priority: the VIP notice first, then the item's category name,
    // then a check-in label, then a default label. For example, a VIP item with a category name
    // still shows the VIP text, and a missing categoryInfo becomes an empty name that falls
    // through.
    val categoryName = item.categoryInfo?.name.orEmpty()
    return when {
        item.needVip -> AppStrings.get(R.string.shell_7c801934b58b)
        categoryName.isNotBlank() -> categoryName
        category == ProfileFavoriteCategory.Checkin -> AppStrings.get(R.string.shell_c75c75c8bc32)
        else -> AppStrings.get(R.string.shell_cdd65356222b)
    }
}

internal fun profileFavoriteDetailPath(
    category: ProfileFavoriteCategory,
    item: ProfileFavoriteItem,
): String? {
    // A blank detailUuid means no route, so callers get null. The access token is added as an
    // extra query parameter only when it is non-blank, so a blank token adds nothing.
    val uuid = item.detailUuid.takeIf { it.isNotBlank() } ?: return null
    val accessToken = item.accessToken.takeIf { it.isNotBlank() }
    val accessSuffix = accessToken?.let { "&accessToken=${encodeRouteValue(it)}" }.orEmpty()
    return when (category) {
        // Audio favorites whose category slug is exactly "poetry" open the poetry detail route;
        // every other audio item, including one with no categoryInfo, opens the audio route.
        ProfileFavoriteCategory.AudioContent ->
            if (item.categoryInfo?.slug == "poetry") {
                "/poetry/detail?uuid=${encodeRouteValue(uuid)}$accessSuffix"
            } else {
                "/audio/detail?uuid=${encodeRouteValue(uuid)}$accessSuffix"
            }

        // Songs pass the display title in place of the access token, so a song's token is never
        // added. encodeRouteValue trims each value before encoding, so a title " a b " becomes
        // "a%20b".
        ProfileFavoriteCategory.Song ->
            "/song/detail?uuid=${encodeRouteValue(uuid)}&title=${encodeRouteValue(item.displayTitle)}"

        ProfileFavoriteCategory.Video ->
            "/video/detail?uuid=${encodeRouteValue(uuid)}$accessSuffix"

        ProfileFavoriteCategory.Checkin ->
            "/checkin/detail?uuid=${encodeRouteValue(uuid)}$accessSuffix"
    }
}

// Form-encodes a route value, using %20 instead of + for spaces.
internal fun encodeRouteValue(value: String): String =
    URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
