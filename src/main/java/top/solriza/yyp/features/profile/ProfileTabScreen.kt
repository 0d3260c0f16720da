/*
 * Builds the profile tab in Compose. ProfileScreen reads the session, the view model's UI state
 * and the membership update bus, builds six lists of ProfileActionItem entries, and passes them
 * with a ProfileHomeContentActions bundle to ProfileAdaptiveHomeContent. A tap on an item comes
 * back through onAction, which either calls one of the caller's navigation callbacks or raises a
 * local confirmation. The caller owns which group is open: ProfileActionGroupCard only reports
 * header taps, and ProfileScreen forwards them to onActiveGroupChange. Two local state values,
 * showLogoutConfirm and copiedOpenId, drive the two dialogs drawn after the content.
 */
package top.solriza.yyp.features.profile

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Spellcheck
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Headphones
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.auth.accountTypeLabel
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.normalizeRemoteAssetUrl
import top.solriza.yyp.core.ui.AppColors

/**
 * The profile tab: the account card, the VIP card for a signed-in user, and the six collapsible
 * action groups. The open group is hoisted (activeGroupKey) so it survives leaving the tab.
 */
@Composable
fun ProfileScreen(
    session: AuthSession?,
    isAuthenticating: Boolean,
    authMessage: String?,
    canUseMiniProgramLogin: Boolean,
    settingsSnapshot: ProfileSettingsSnapshot,
    onRequireLogin: () -> Unit,
    onMiniProgramLogin: () -> Unit,
    onLogout: () -> Unit,
    onOpenProductPage: (String) -> Unit,
    onOpenWebDocument: (String) -> Unit,
    onOpenDebugSettings: () -> Unit,
    onSettingsChanged: (AuthSession) -> Unit,
    activeGroupKey: ProfileActionGroup?,
    onActiveGroupChange: (ProfileActionGroup?) -> Unit,
    contentTopPadding: Dp,
) {
    // The context is captured here because the copy handler in the actions bundle needs it to
    // reach the clipboard service.
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the loaded
    // profile outlives recompositions of this screen.
    val viewModel: ProfileHomeViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The bus exposes a state flow. Collection pauses while the lifecycle is below STARTED, and
    // the latest value is delivered on resume.
    val membershipUpdate by ProfileMembershipUpdateBus.updates.collectAsStateWithLifecycle()
    // The list state is remembered at this level and passed down, so the scroll position survives
    // recompositions of the content.
    val listState = rememberLazyListState()
    // Only the Logout branch of onAction sets this flag. Either dialog button or a dismiss clears
    // it.
    var showLogoutConfirm by remember { mutableStateOf(false) }
    // An empty string means no dialog. A non-blank value both opens the copied dialog and supplies
    // the text it shows.
    var copiedOpenId by remember { mutableStateOf("") }
    // A null session gives false, and so does a non-null session whose isValid is false. Both
    // cases are treated as signed out everywhere below.
    val signedIn = session?.isValid == true

    // The view model skips a key it has loaded, so only a new account (or a new token) refetches.
    LaunchedEffect(session?.openid, session?.token) {
        // Both loads run inside one effect keyed on openid and token. If either key changes while
        // the effect is running, the running coroutine is cancelled and both loads start again.
        viewModel.loadIfNeeded(session, onSettingsChanged)
        viewModel.loadAudioFavoriteSummaryIfNeeded(session)
    }
    // Rights bought on the membership screens reach this card through the bus.
    LaunchedEffect(membershipUpdate, session?.openid) {
        // Because the key includes openid, switching accounts re-applies the current bus value to
        // the new session, even when no new update has arrived.
        viewModel.applyMembershipUpdate(session, membershipUpdate)
    }

    // The list is rebuilt on every recomposition. Each rightText label comes from
    // settingsSnapshot, so a changed setting shows here once the caller passes a new snapshot.
    val settingsItems = listOf(
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_09b58aa3422c),
            AppStrings.get(R.string.profile_home_appearance_subtitle),
            Icons.Filled.DarkMode,
            "/profile/appearance",
            rightText = settingsSnapshot.appearanceMode.label,
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.locale_4747a8255fbd),
            AppStrings.get(R.string.profile_home_language_subtitle),
            Icons.Filled.Language,
            "/profile/language-settings",
            rightText = settingsSnapshot.contentScriptMode.label,
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_94d400de1bfa),
            AppStrings.get(R.string.profile_home_ruby_style_subtitle),
            Icons.Filled.TextFields,
            "/profile/ruby-display-style",
            rightText = settingsSnapshot.rubyDisplayStyle.label,
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_079547cba27c),
            AppStrings.get(R.string.profile_home_pinyin_scheme_subtitle),
            Icons.Filled.Spellcheck,
            "/profile/pinyin-scheme",
            rightText = settingsSnapshot.pinyinScheme.label,
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_97c62a648cb0),
            AppStrings.get(R.string.profile_home_voice_scheme_subtitle),
            Icons.Filled.RecordVoiceOver,
            "/profile/voice-scheme",
            rightText = settingsSnapshot.voiceScheme.label,
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_202ce32a76ac),
            AppStrings.get(R.string.profile_home_reading_font_size_subtitle),
            Icons.Filled.FormatSize,
            "/profile/reading-font-size",
            rightText = settingsSnapshot.readingFontSizeLevel.label,
        ),
    )
    // favoriteIcons.getValue below throws NoSuchElementException for a missing key. Any new
    // ProfileFavoriteCategory entry needs an icon here.
    val favoriteIcons = mapOf(
        ProfileFavoriteCategory.AudioContent to Icons.Outlined.Headphones,
        ProfileFavoriteCategory.Checkin to Icons.Filled.Mic,
        ProfileFavoriteCategory.Video to Icons.Filled.PlayCircle,
        ProfileFavoriteCategory.Song to Icons.Filled.MusicNote,
    )
    // There is one route entry per category, in enum declaration order. The translate-favorites
    // entry is then appended as the last item.
    val favoriteItems = ProfileFavoriteCategory.entries.map { category ->
        ProfileActionItem.route(
            category.entryTitle,
            // The audio entry names the first categories the user saved from, once they are known.
            if (category == ProfileFavoriteCategory.AudioContent) {
                // ifBlank falls back to the static subtitle while the summary is empty or only
                // whitespace. For example, before the summary loads, the category's own subtitle
                // shows.
                uiState.audioFavoriteSummary.ifBlank { category.subtitle }
            } else {
                category.subtitle
            },
            favoriteIcons.getValue(category),
            profileRouteWithCategory(category),
        )
    } + ProfileActionItem.route(
        AppStrings.get(R.string.shell_61c433a3109b),
        AppStrings.get(R.string.profile_home_translate_favorites_subtitle),
        Icons.Filled.Translate,
        "/profile/translate-favorites",
    )
    // Both message entries are plain routes. The second entry carries an explicit tint, which is
    // passed to its row as iconTint.
    val messageItems = listOf(
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_b7575d6f5557),
            AppStrings.get(R.string.profile_home_notifications_subtitle),
            Icons.Filled.Notifications,
            "/profile/notifications",
        ),
        ProfileActionItem.route(
            AppStrings.get(R.string.shell_db9b2eb622e6),
            AppStrings.get(R.string.profile_home_like_messages_subtitle),
            Icons.Filled.Favorite,
            "/profile/like-messages",
            tint = Color(0xFFE11D48),
        ),
    )
    // The VIP entry's subtitle is uiState.userRight.title, the same value the VIP card shows, so
    // both update together when the rights change.
    val memberItems = buildList {
        add(
            ProfileActionItem.route(
                AppStrings.get(R.string.shell_2efda4632a73),
                uiState.userRight.title,
                Icons.Filled.WorkspacePremium,
                "/profile/vip",
                tint = Color(0xFFD97706),
            ),
        )
        // The orders entry is added unconditionally, right after the VIP entry.
        add(
            ProfileActionItem.route(
                AppStrings.get(R.string.shell_4fe2c5164664),
                AppStrings.get(R.string.profile_home_orders_subtitle),
                Icons.Filled.ReceiptLong,
                "/profile/orders",
            ),
        )
        // The redeem entry is shown only while the server's entry configuration allows it.
        if (uiState.entryConfiguration.showRedeemEntry) {
            add(
                ProfileActionItem.route(
                    AppStrings.get(R.string.shell_2541e8b9847c),
                    AppStrings.get(R.string.profile_home_redeem_subtitle),
                    Icons.Filled.CardGiftcard,
                    "/profile/redeem",
                ),
            )
        }
    }
    // The update-log subtitle has AppConfig.clientVersion formatted into its string resource. The
    // three external entries that follow have empty subtitles and carry AppConfig URLs.
    val aboutItems = buildList {
        add(
            ProfileActionItem.route(
                AppStrings.get(R.string.shell_4286a14d4d9f),
                AppStrings.get(R.string.profile_home_update_log_subtitle, AppConfig.clientVersion),
                Icons.Filled.History,
                "/profile/update-log",
            ),
        )
        add(
            ProfileActionItem.route(
                AppStrings.get(R.string.shell_0b485a822925),
                AppStrings.get(R.string.profile_home_feedback_subtitle),
                Icons.Outlined.Feedback,
                "/profile/feedbacks",
            ),
        )
        // The URL comes from AppConfig unchanged. onAction forwards an External action's url to
        // onOpenWebDocument.
        add(
            ProfileActionItem.external(
                AppStrings.get(R.string.profile_home_user_agreement),
                "",
                Icons.Filled.Description,
                AppConfig.userAgreementUrl,
            ),
        )
        add(
            ProfileActionItem.external(
                AppStrings.get(R.string.shell_a8310770a470),
                "",
                Icons.Filled.PrivacyTip,
                AppConfig.privacyPolicyUrl,
            ),
        )
        add(
            ProfileActionItem.external(
                AppStrings.get(R.string.profile_home_contact),
                "",
                Icons.Filled.SupportAgent,
                AppConfig.contactUrl,
            ),
        )
        // Only builds that enable the API environment switch offer the debug settings.
        if (AppConfig.canUseDebugApiEnvironment) {
            // The route is built with an empty path, then copy swaps its action for DebugSettings.
            // onAction sends that action to onOpenDebugSettings, so the empty path is never used
            // for navigation.
            add(
                ProfileActionItem.route(
                    AppStrings.get(R.string.profile_home_debug_settings),
                    "",
                    Icons.Filled.BugReport,
                    "",
                ).copy(action = ProfileAction.DebugSettings),
            )
        }
    }
    // A signed-out user gets no account group entries at all.
    val accountItems = if (!signedIn) {
        emptyList()
    } else {
        buildList {
            add(
                ProfileActionItem.route(
                    AppStrings.get(R.string.shell_d562e344b924),
                    AppStrings.get(R.string.profile_home_user_setting_subtitle),
                    Icons.Outlined.Settings,
                    "/profile/user-setting",
                ),
            )
            // The mini program entry uses the same copy pattern as the debug entry: an empty route
            // path replaced by the MiniProgramLogin action.
            if (canUseMiniProgramLogin) {
                add(
                    ProfileActionItem.route(
                        AppStrings.get(R.string.profile_home_mini_program_login),
                        AppStrings.get(R.string.profile_home_mini_program_login_subtitle),
                        Icons.Filled.PhoneAndroid,
                        "",
                        tint = Color(0xFF16A34A),
                    ).copy(action = ProfileAction.MiniProgramLogin),
                )
            }
            // destructive = true reaches ProfileActionRow through the item's destructive field.
            add(
                ProfileActionItem.route(
                    AppStrings.get(R.string.shell_2593fe19002c),
                    AppStrings.get(R.string.profile_home_account_delete_subtitle),
                    Icons.Filled.DeleteForever,
                    "/profile/account-delete",
                    destructive = true,
                ),
            )
            // Logout is routed through the confirmation dialog: onAction only sets
            // showLogoutConfirm, and onLogout runs from the dialog's confirm button.
            add(
                ProfileActionItem.route(
                    AppStrings.get(R.string.shell_094774b4a77b),
                    "",
                    Icons.AutoMirrored.Filled.Logout,
                    "",
                    destructive = true,
                ).copy(action = ProfileAction.Logout),
            )
        }
    }

    // The bundle is recreated on every recomposition. Its lambdas read session and context as they
    // are at that time.
    val actions = ProfileHomeContentActions(
        onOpenLogin = onRequireLogin,
        onOpenVip = { onOpenProductPage("/profile/vip") },
        onCopyOpenId = {
            val openid = session?.openid.orEmpty()
            if (openid.isNotBlank()) {
                // The clip label is "openid" and the full openid is copied, not the shortened text
                // shown on the card. A blank or missing openid skips the copy and the dialog.
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("openid", openid))
                // Setting this value opens the copied dialog below.
                copiedOpenId = openid
            }
        },
        onOpenUserSetting = { onOpenProductPage("/profile/user-setting") },
        onToggleActionGroup = onActiveGroupChange,
        onAction = { item ->
            when (val action = item.action) {
                is ProfileAction.Route -> onOpenProductPage(action.productPath)
                is ProfileAction.External -> onOpenWebDocument(action.url)
                // The three object cases need no payload. Only Route and External carry data, a
                // path or a URL.
                ProfileAction.MiniProgramLogin -> onMiniProgramLogin()
                ProfileAction.DebugSettings -> onOpenDebugSettings()
                // Logout does not call onLogout here. It only opens the confirmation.
                ProfileAction.Logout -> showLogoutConfirm = true
            }
        },
    )

    // The Column stacks the optional auth message above the content, so the message pushes the
    // content down while it is shown.
    Column {
        // A failed or cancelled sign-in reports its reason above the page.
        if (!authMessage.isNullOrBlank()) {
            Text(
                text = authMessage,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // takeIf passes null for an invalid session, so the content and account card draw the
        // signed-out state whenever signedIn is false.
        ProfileAdaptiveHomeContent(
            listState = listState,
            session = session?.takeIf { signedIn },
            isAuthenticating = isAuthenticating,
            loadingProfile = uiState.loadingProfile,
            userRight = uiState.userRight,
            settingsItems = settingsItems,
            favoriteItems = favoriteItems,
            messageItems = messageItems,
            memberItems = memberItems,
            aboutItems = aboutItems,
            accountItems = accountItems,
            expandedGroup = activeGroupKey,
            bottomContentPadding = contentTopPadding,
            actions = actions,
        )
    }

    // Dismissing the dialog by back press or an outside tap only clears the flag, so no logout
    // happens.
    if (showLogoutConfirm) {
        // The confirm button clears the flag before calling onLogout, so the dialog is already
        // scheduled to close whatever onLogout does.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLogoutConfirm = false
                        onLogout()
                    },
                    content = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$1951952396`,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showLogoutConfirm = false },
                    content = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$-916619062`,
                )
            },
            title = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$-34702204`,
            text = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$-747900123`,
        )
    }

    // The dialog stays open while copiedOpenId is non-blank. Both dismiss paths reset it to an
    // empty string.
    if (copiedOpenId.isNotBlank()) {
        // The body formats the copied openid into a string resource, so the user sees the full
        // value rather than the shortened card text.
        AlertDialog(
            onDismissRequest = { copiedOpenId = "" },
            confirmButton = {
                TextButton(
                    onClick = { copiedOpenId = "" },
                    content = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$1076095491`,
                )
            },
            title = `ComposableSingletons$ProfileHomeScreenKt`.`lambda$678071516`,
            text = { Text(AppStrings.get(R.string.profile_home_openid_copied, copiedOpenId)) },
        )
    }
}

/**
 * Signed out: the avatar mark and a login button (a spinner while a sign-in runs). Signed in: the
 * avatar, nickname, account type and a shortened openid with its copy button; the card opens the
 * user settings.
 */
@Composable
internal fun ProfileAccountCard(
    session: AuthSession?,
    isAuthenticating: Boolean,
    onOpenLogin: () -> Unit,
    onCopyOpenId: () -> Unit,
    onOpenUserSetting: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card ignores taps only when it is signed out and a sign-in is running. A signed-in card
    // is always clickable.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = session != null || !isAuthenticating) {
                // The same card tap opens the user settings when signed in and the login flow when
                // signed out.
                if (session != null) onOpenUserSetting() else onOpenLogin()
            },
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null avatar becomes an empty string before normalizing. The image is drawn only
            // when the normalized URL is non-blank.
            val avatarUrl = normalizeRemoteAssetUrl(session?.avatar.orEmpty())
            // ProfileAvatarMark is always composed underneath. The AsyncImage is layered on top at
            // the same 56dp size, so the mark shows until an image draws over it.
            Box(modifier = Modifier.size(56.dp), contentAlignment = Alignment.Center) {
                ProfileAvatarMark(modifier = Modifier.size(56.dp))
                if (avatarUrl.isNotBlank()) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = AppStrings.get(R.string.shell_4ceeeb31a55a),
                        modifier = Modifier.size(56.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // The signed-out branch draws two text lines plus either a spinner or a login button.
            if (session == null) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        AppStrings.get(R.string.profile_home_signed_out_title),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        AppStrings.get(R.string.profile_home_signed_out_subtitle),
                        color = profileMutedText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // While a sign-in runs, the spinner replaces the button, so a second login cannot
                // start from here.
                if (isAuthenticating) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                } else {
                    Button(onClick = onOpenLogin) {
                        Text(AppStrings.get(R.string.shell_21f1e88275aa))
                    }
                }
            } else {
                // weight(1f) gives the text column all width left after the avatar and chevron, so
                // a long name is cut with an ellipsis instead of pushing the chevron out.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        session.displayName,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        session.accountTypeLabel,
                        color = profileMutedText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, fill = false) lets the identifier shrink and ellipsize when
                        // space is short, without stretching, so the copy button stays beside it.
                        Text(
                            profileAccountDeleteIdentifier(session.openid),
                            color = profileTertiaryText,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // The copy button handles its own click, so it calls onCopyOpenId rather
                        // than the card's user-settings action.
                        IconButton(onClick = onCopyOpenId, modifier = Modifier.size(28.dp)) {
                            Icon(
                                Icons.Filled.ContentCopy,
                                contentDescription = AppStrings.get(R.string.profile_home_copy_openid),
                                modifier = Modifier.size(16.dp),
                                tint = AppColors.brand,
                            )
                        }
                    }
                }
                // The trailing chevron is drawn only in the signed-in branch, where a tap on the
                // card opens the user settings.
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = profileTertiaryText,
                )
            }
        }
    }
}

/** The membership card: the server's rights title and subtitle; a tap opens /profile/vip. */
@Composable
internal fun ProfileVipCard(
    userRight: ProfileUserRightInfo,
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One gold value, chosen by AppColors.dynamic, is shared by the star, the title, the spinner
    // and the chevron.
    val gold = AppColors.dynamic(Color(0xFFB45309), Color(0xFFFBBF24))
    Surface(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = profileCardShape,
        color = AppColors.dynamic(Color(0xFFFFF7E6), Color(0xFF3A2A12)),
    ) {
        // heightIn(min = 72.dp) sets a floor on the row height. A two-line subtitle can grow the
        // card above it.
        Row(
            modifier = Modifier.heightIn(min = 72.dp).padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Star, contentDescription = null, tint = gold, modifier = Modifier.size(30.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(userRight.title, fontWeight = FontWeight.SemiBold, color = gold)
                Text(
                    userRight.subtitle,
                    color = profileMutedText,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The spinner replaces the chevron while loading, but the card stays clickable because
            // clickable has no enabled condition.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = gold)
            } else {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = gold)
            }
        }
    }
}

/**
 * One collapsible group of the compact layout: a header that opens it (closing any other) or
 * closes it, and its rows while open.
 */
@Composable
internal fun ProfileActionGroupCard(
    title: String,
    icon: ImageVector,
    group: ProfileActionGroup,
    expandedGroup: ProfileActionGroup?,
    items: List<ProfileActionItem>,
    onToggleGroup: (ProfileActionGroup?) -> Unit,
    onAction: (ProfileActionItem) -> Unit,
) {
    // Only one ProfileActionGroup value is held by the caller, so at most one card is open at a
    // time.
    val expanded = expandedGroup == group
    ProfileCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clickable { onToggleGroup(if (expanded) null else group) },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(
                title,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The arrow and its content description both follow expanded, so screen readers hear
            // the action matching the current state.
            Icon(
                imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = AppStrings.get(if (expanded) R.string.shell_5d5815647c76 else R.string.shell_b0e24833f752),
                tint = profileTertiaryText,
            )
        }
        // When collapsed, the rows leave composition after the exit animation finishes. Nothing
        // inside them is kept while the group is closed.
        AnimatedVisibility(visible = expanded) {
            Column {
                // A divider is drawn before every row except the first, so n items get n − 1
                // dividers, and an empty list draws nothing.
                items.forEachIndexed { index, item ->
                    if (index > 0) ProfileDivider()
                    // Each row passes its whole item back through onAction, and ProfileScreen's
                    // handler dispatches on item.action.
                    ProfileActionRow(
                        title = item.title,
                        subtitle = item.subtitle,
                        rightText = item.rightText,
                        icon = item.icon,
                        iconTint = item.tint,
                        destructive = item.destructive,
                        enabled = item.enabled,
                        onClick = { onAction(item) },
                    )
                }
            }
        }
    }
}
