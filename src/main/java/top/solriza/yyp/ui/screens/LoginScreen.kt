/*
 * Renders a sign-in screen whose provider rows start a login only after the user has ticked an
 * agreement circle. LoginScreen owns two pieces of state: a saveable agreed flag and a transient
 * notice message. Every provider row in MethodList is wired through startAfterAgreement, which
 * either runs the caller's callback or sets the notice. The notice is also fed by the caller's
 * authMessage and is shown as an AlertDialog drawn after the Scaffold. Session validity,
 * authentication progress and which providers appear all come in as parameters, and the screen
 * calls onBack once a valid session arrives.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ContactSupport
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.bottomDockContentPadding

private val loginPageBackground: Color
    @Composable get() = AppColors.groupedBackground

private val loginListSurface: Color
    @Composable get() = AppColors.secondarySurface

private val loginPrimaryText: Color
    @Composable get() = AppColors.primaryText

private val loginMutedText: Color
    @Composable get() = AppColors.secondaryText

private val loginDisabledText: Color
    @Composable get() = AppColors.tertiaryText

private val loginDividerColor: Color
    @Composable get() = AppColors.separator

private val loginPrimaryBlue: Color
    @Composable get() = AppColors.brand

/**
 * Chooses between two fixed colors through AppColors.dynamic. The Apple row passes it both as its
 * circle background and as its tint.
 */
private val loginAppleIconBackground: Color
    @Composable get() = AppColors.dynamic(Color(0xFF111827), Color(0xFFF5F5F7))

/**
 * Uses the same resource that startAfterAgreement passes as the notice, so the dialog can
 * recognise an agreement notice by string equality and pick its title from that.
 */
private fun loginAgreementRequiredMessage(): String = AppStrings.get(R.string.shell_432d3c72614a)

/**
 * Callers supply the session, availability flags and one callback per provider. The agreement
 * state is never exposed to them; it lives and is checked entirely inside this screen.
 */
@Composable
fun LoginScreen(
    session: AuthSession?,
    isAuthenticating: Boolean,
    authMessage: String?,
    canUseGoogleLogin: Boolean,
    canUseWechatLogin: Boolean,
    canUseHuaweiLogin: Boolean,
    canUseDevLogin: Boolean,
    onGoogleLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onAppleLogin: () -> Unit,
    onHuaweiLogin: () -> Unit,
    onDebugLogin: () -> Unit,
    onBack: () -> Unit,
    onOpenExternalUrl: (String) -> Unit,
) {
    // Read on each composition and used only as an effect key, so a change in its value restarts
    // the effect below.
    val localeRevision = AppStrings.localeRevision
    // rememberSaveable keeps the tick across configuration changes and saved-state restoration.
    // The notice below uses plain remember and starts again as null after recreation.
    var agreed by rememberSaveable { mutableStateOf(false) }
    var agreementNoticeMessage by remember { mutableStateOf<String?>(null) }
    // Clears any open notice when the locale revision changes, since the stored message was
    // resolved in the previous language. On first composition it just sets the already-null value.
    LaunchedEffect(localeRevision) {
        agreementNoticeMessage = null
    }

    // Keyed on openid, so the check repeats whenever the session identity changes. Once isValid is
    // true the screen leaves via onBack; a null or invalid session keeps the user here.
    LaunchedEffect(session?.openid) {
        if (session?.isValid == true) {
            onBack()
        }
    }

    // Copies a non-blank authMessage into the dialog. Because the effect is keyed on the message,
    // the same text arriving twice in a row does not reopen a dismissed dialog. A null or blank
    // value leaves the current notice untouched.
    LaunchedEffect(authMessage) {
        if (!authMessage.isNullOrBlank()) {
            agreementNoticeMessage = authMessage
        }
    }

    // The top bar has an empty title and a single back button that calls onBack directly, without
    // any agreement check.
    Scaffold(
        containerColor = loginPageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = AppStrings.get(R.string.shell_5ff6ce962b6a),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = loginPageBackground,
                    titleContentColor = loginPrimaryText,
                    navigationIconContentColor = loginPrimaryBlue,
                ),
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(loginPageBackground)
                .padding(innerPadding),
        ) {
            // weight(1f) gives this area all the height left over after the footer, which keeps
            // ContactFooter at the bottom of the screen.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter,
            ) {
                // widthIn caps the column at 520dp before fillMaxWidth, so on wide screens it
                // stays 520dp and TopCenter alignment centres it. verticalScroll comes before the
                // padding, so the padding scrolls with the content.
                Column(
                    modifier = Modifier
                        .widthIn(max = 520.dp)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp)
                        .padding(top = 24.dp, bottom = 36.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BrandSection()
                    // Each provider callback is wrapped the same way: the lambda reads the current
                    // agreed value and gets a setter for the notice. A tap before agreeing
                    // therefore shows the notice instead of starting a login.
                    MethodList(
                        isAuthenticating = isAuthenticating,
                        canUseGoogleLogin = canUseGoogleLogin,
                        canUseWechatLogin = canUseWechatLogin,
                        canUseHuaweiLogin = canUseHuaweiLogin,
                        canUseDevLogin = canUseDevLogin,
                        onGoogleLogin = { startAfterAgreement(agreed, { agreementNoticeMessage = it }, onGoogleLogin) },
                        onWechatLogin = { startAfterAgreement(agreed, { agreementNoticeMessage = it }, onWechatLogin) },
                        onAppleLogin = { startAfterAgreement(agreed, { agreementNoticeMessage = it }, onAppleLogin) },
                        onHuaweiLogin = { startAfterAgreement(agreed, { agreementNoticeMessage = it }, onHuaweiLogin) },
                        onDebugLogin = { startAfterAgreement(agreed, { agreementNoticeMessage = it }, onDebugLogin) },
                    )
                    // Toggling only flips agreed; it does not close a notice that is already open.
                    AgreementSection(
                        agreed = agreed,
                        onToggle = { agreed = !agreed },
                        onOpenExternalUrl = onOpenExternalUrl,
                    )
                }
            }
            // Placed outside the scroll container, so the footer stays visible however long the
            // list grows.
            ContactFooter(onOpenExternalUrl = onOpenExternalUrl)
        }
    }

    // Drawn after the Scaffold, so the dialog sits above the screen whenever a non-blank notice is
    // held. Both the dismiss request and the confirm button set the message back to null.
    agreementNoticeMessage
        ?.takeIf(String::isNotBlank)
        ?.let { message ->
            AlertDialog(
                onDismissRequest = { agreementNoticeMessage = null },
                confirmButton = {
                    TextButton(onClick = { agreementNoticeMessage = null }) {
                        Text(AppStrings.get(R.string.shell_ab3656a956f5))
                    }
                },
                title = {
                    Text(
                        if (message == loginAgreementRequiredMessage()) {
                            AppStrings.get(R.string.shell_ab3656a956f5)
                        } else {
                            AppStrings.get(R.string.shell_aeb6c8a818c1)
                        },
                    )
                },
                text = { Text(message) },
            )
        }
}

// Runs the login action only once the agreement is accepted; otherwise shows the agreement notice.
private fun startAfterAgreement(
    agreed: Boolean,
    onShowDialog: (String?) -> Unit,
    action: () -> Unit,
) {
    // Example: with agreed false, tapping any row sets the notice to the agreement text, and the
    // provider callback is not called at all.
    if (!agreed) {
        onShowDialog(AppStrings.get(R.string.shell_432d3c72614a))
        return
    }
    // Clears any leftover notice before starting, so an earlier error dialog does not stay on top
    // of the new attempt.
    onShowDialog(null)
    action()
}

/**
 * Static header: an 88dp rounded tile in the brand color, then a bold title and a muted subtitle,
 * both taken from string resources.
 */
@Composable
private fun BrandSection() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Surface(
            modifier = Modifier.size(88.dp),
            shape = RoundedCornerShape(24.dp),
            color = loginPrimaryBlue,
            shadowElevation = 8.dp,
        ) {
            Box(contentAlignment = Alignment.Center) {
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = AppStrings.get(R.string.shell_38b4fd6a68e6),
                color = loginPrimaryText,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = AppStrings.get(R.string.shell_78fd5e9b0e34),
                color = loginMutedText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Builds the rows in a fixed order: Google, WeChat, Huawei, Apple, then developer. A divider is
 * inserted before a row only when some row above it was shown. The Apple row is always present;
 * the other four depend on their flags. Example: with only WeChat and developer login allowed, the
 * list is WeChat, divider, Apple, divider, Debug, with no leading divider.
 */
@Composable
private fun MethodList(
    isAuthenticating: Boolean,
    canUseGoogleLogin: Boolean,
    canUseWechatLogin: Boolean,
    canUseHuaweiLogin: Boolean,
    canUseDevLogin: Boolean,
    onGoogleLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onAppleLogin: () -> Unit,
    onHuaweiLogin: () -> Unit,
    onDebugLogin: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = loginListSurface,
    ) {
        Column {
            if (canUseGoogleLogin) {
                // Every row receives the same isAuthenticating flag. While any login is running,
                // all rows show a spinner and none accept taps.
                LoginMethodRow(
                    title = AppStrings.get(R.string.shell_5c0a4636c865),
                    subtitle = AppStrings.get(R.string.shell_23188c6c5381),
                    icon = LoginMethodIcon.Google,
                    iconBackground = Color(0xFF4285F4),
                    iconTint = Color(0xFF4285F4),
                    enabled = true,
                    isLoading = isAuthenticating,
                    onClick = onGoogleLogin,
                )
            }
            if (canUseWechatLogin) {
                if (canUseGoogleLogin) {
                    LoginDivider()
                }
                LoginMethodRow(
                    title = AppStrings.get(R.string.shell_e2537363335a),
                    subtitle = AppStrings.get(R.string.shell_34f36dad0cb6),
                    icon = LoginMethodIcon.Wechat,
                    iconBackground = Color(0xFF09BB07),
                    iconTint = Color(0xFF09BB07),
                    enabled = true,
                    isLoading = isAuthenticating,
                    onClick = onWechatLogin,
                )
            }
            if (canUseHuaweiLogin) {
                if (canUseGoogleLogin || canUseWechatLogin) {
                    LoginDivider()
                }
                LoginMethodRow(
                    title = AppStrings.get(R.string.shell_02a00a254775),
                    subtitle = AppStrings.get(R.string.shell_b078188f260b),
                    icon = LoginMethodIcon.Huawei,
                    iconBackground = Color(0xFFCA141D),
                    iconTint = Color(0xFFCA141D),
                    enabled = true,
                    isLoading = isAuthenticating,
                    onClick = onHuaweiLogin,
                )
            }
            // The Apple row always follows, so it needs a divider exactly when at least one of the
            // three optional rows above was drawn.
            if (canUseGoogleLogin || canUseWechatLogin || canUseHuaweiLogin) {
                LoginDivider()
            }
            // Apple availability comes from AppConfig, not from a parameter. When it is false the
            // row is still shown, with the alternate subtitle, dimmed colors and a lock, and it
            // ignores taps.
            LoginMethodRow(
                title = AppStrings.get(R.string.shell_3c7823559f47),
                subtitle = if (AppConfig.canUseAppleLogin) {
                    AppStrings.get(R.string.shell_0df4feb27e2b)
                } else {
                    AppStrings.get(R.string.shell_30670c14dd19)
                },
                icon = LoginMethodIcon.Apple,
                iconBackground = loginAppleIconBackground,
                iconTint = loginAppleIconBackground,
                enabled = AppConfig.canUseAppleLogin,
                isLoading = isAuthenticating,
                onClick = onAppleLogin,
            )
            if (canUseDevLogin) {
                // A divider is always needed here because the Apple row above is always drawn.
                LoginDivider()
                LoginMethodRow(
                    title = AppStrings.get(R.string.shell_da6bfbd4ebf5),
                    subtitle = AppStrings.get(R.string.shell_5ca29182484f),
                    icon = LoginMethodIcon.Debug,
                    iconBackground = Color(0xFF4F46E5),
                    iconTint = Color(0xFF4F46E5),
                    enabled = true,
                    isLoading = isAuthenticating,
                    onClick = onDebugLogin,
                )
            }
        }
    }
}

/**
 * Draws one 74dp tappable row: a 42dp circle holding the provider icon, a title and subtitle, and
 * a trailing status icon. Taps are accepted only when the row is enabled and not loading.
 */
@Composable
private fun LoginMethodRow(
    title: String,
    subtitle: String,
    icon: LoginMethodIcon,
    iconBackground: Color,
    iconTint: Color,
    enabled: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(74.dp)
            .clickable(enabled = enabled && !isLoading, onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.size(42.dp),
            shape = CircleShape,
            color = iconBackground.copy(alpha = if (enabled) 0.14f else 0.08f),
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoginMethodIconView(
                    icon = icon,
                    tint = iconTint,
                    enabled = enabled,
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Title and subtitle are each held to one line with an ellipsis, so long translations
            // are cut off instead of wrapping inside the fixed row height.
            Text(
                text = title,
                color = if (enabled) loginPrimaryText else loginDisabledText,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                color = if (enabled) loginMutedText else loginDisabledText,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Trailing icon priority: a spinner while loading wins even on a disabled row, then a lock
        // for a disabled row, then a chevron.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else if (!enabled) {
            Icon(
                imageVector = Icons.Outlined.Lock,
                contentDescription = null,
                tint = loginDisabledText,
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = null,
                tint = loginDisabledText,
            )
        }
    }
}

/**
 * Maps each LoginMethodIcon case to its artwork. The bitmap logos are drawn untinted and faded to
 * 42% alpha when disabled. Only the Debug icon uses tint, switching to the disabled text color
 * when disabled. Google delegates to GoogleLoginBrandIcon and passes the enabled flag along.
 */
@Composable
private fun LoginMethodIconView(
    icon: LoginMethodIcon,
    tint: Color,
    enabled: Boolean,
) {
    when (icon) {
        LoginMethodIcon.Google -> GoogleLoginBrandIcon(
            modifier = Modifier.size(26.dp),
            enabled = enabled,
        )
        LoginMethodIcon.Wechat -> Image(
            painter = painterResource(R.drawable.login_logo_wechat),
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .alpha(if (enabled) 1f else 0.42f),
        )
        LoginMethodIcon.Huawei -> Image(
            painter = painterResource(R.drawable.login_logo_huawei),
            contentDescription = null,
            modifier = Modifier
                .size(28.dp)
                .alpha(if (enabled) 1f else 0.42f),
        )
        LoginMethodIcon.Debug -> Icon(
            imageVector = Icons.Outlined.BugReport,
            contentDescription = null,
            tint = if (enabled) tint else loginDisabledText,
            modifier = Modifier.size(22.dp),
        )

        LoginMethodIcon.Apple -> {
            Image(
                painter = painterResource(R.drawable.login_logo_apple),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .alpha(if (enabled) 1f else 0.42f),
            )
        }
    }
}

/**
 * The 72dp start inset equals the row's 16dp padding plus the 42dp icon circle plus the 14dp
 * spacing. The line therefore begins under the title text rather than under the icon.
 */
@Composable
private fun LoginDivider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 72.dp),
        color = loginDividerColor,
        thickness = 1.dp,
    )
}

/**
 * Only the circle icon toggles agreement. The sentence beside it is plain text with two links that
 * open AppConfig's user agreement and privacy policy URLs through onOpenExternalUrl, and tapping a
 * link does not change agreed.
 */
@Composable
private fun AgreementSection(
    agreed: Boolean,
    onToggle: () -> Unit,
    onOpenExternalUrl: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // clip(CircleShape) comes before clickable, so the press ripple stays round. The content
        // description switches with the state, so accessibility services can announce whether the
        // circle is ticked.
        Icon(
            imageVector = if (agreed) Icons.Outlined.CheckCircle else Icons.Outlined.Circle,
            contentDescription = if (agreed) AppStrings.get(R.string.shell_a3a6420b7463) else AppStrings.get(R.string.shell_594013ec55db),
            tint = if (agreed) loginPrimaryBlue else loginDisabledText,
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .clickable(onClick = onToggle),
        )
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = AppStrings.get(R.string.shell_141d8c4dfcfe),
                color = loginMutedText,
                style = MaterialTheme.typography.bodySmall,
            )
            LinkText(
                text = AppStrings.get(R.string.shell_0399ad7167e0),
                onClick = { onOpenExternalUrl(AppConfig.userAgreementUrl) },
            )
            Text(
                text = AppStrings.get(R.string.shell_9a3eb340971f),
                color = loginMutedText,
                style = MaterialTheme.typography.bodySmall,
            )
            LinkText(
                text = AppStrings.get(R.string.shell_8c276c1fea2d),
                onClick = { onOpenExternalUrl(AppConfig.privacyPolicyUrl) },
            )
        }
    }
}

/**
 * padding is applied before clickable, so the 3dp gap on each side separates the link from
 * neighbouring words but is not part of its tap area.
 */
@Composable
private fun LinkText(
    text: String,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier = Modifier
            .padding(horizontal = 3.dp)
            .clickable(onClick = onClick),
        color = loginPrimaryBlue,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Bottom bar set off by a divider. The whole 52dp row is tappable and opens AppConfig.contactUrl
 * with "?channel=android_login" appended as a query string.
 */
@Composable
private fun ContactFooter(
    onOpenExternalUrl: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(loginPageBackground)
            .padding(bottomDockContentPadding(0.dp, 0.dp, 0.dp)),
    ) {
        HorizontalDivider(color = loginDividerColor, thickness = 1.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clickable {
                    onOpenExternalUrl("${AppConfig.contactUrl}?channel=android_login")
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ContactSupport,
                contentDescription = null,
                tint = loginPrimaryBlue,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = AppStrings.get(R.string.shell_152d3db75889),
                modifier = Modifier.padding(start = 8.dp),
                color = loginPrimaryBlue,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
