/*
 * Provides two full-screen composables for routes that cannot show their real content: a plain
 * placeholder card, and a login-required prompt. Each takes an AppRoute for its title and path,
 * and hands clicks back through callbacks without keeping any state, so the caller decides what
 * navigation follows. Every color is read through the file-level getters at the bottom, which map
 * screen roles onto AppColors. The prompt's body text is picked by loginRequiredMessage from the
 * route.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypIcon
import top.solriza.yyp.core.ui.YypSymbol
import top.solriza.yyp.core.ui.YypTopBarTitle

@Composable
fun RoutePlaceholderScreen(route: AppRoute, onBack: () -> Unit) {
    // The background is applied before the padding, so the grouped background also covers the 18dp
    // margin around the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(routePageBackground)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The click goes straight to onBack; this screen never navigates by itself. The label is a
        // hard-coded literal rather than an AppStrings lookup.
        Button(onClick = onBack) { Text("返回") }
        // The card holds the route's title, its productPath and a fixed notice from AppStrings,
        // spaced 8dp apart inside 18dp of padding.
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = routeSurface
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(route.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(route.productPath, color = routeMutedText)
                Text(AppStrings.get(R.string.shell_0f99b11a3f24), color = routePrimaryText)
            }
        }
    }
}

@Composable
fun LoginRequiredRouteScreen(route: AppRoute, onBack: () -> Unit, onRequireLogin: () -> Unit) {
    // The top bar and the Scaffold container share routeLoginBackground, so the bar blends into
    // the page.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(route.title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description repeats the literal used by the placeholder's
                        // back button.
                        YypIcon(YypSymbol.Back, "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = routeLoginBackground,
                    navigationIconContentColor = routeLoginPrimary,
                    titleContentColor = routeLoginText
                )
            )
        },
        containerColor = routeLoginBackground
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(routeLoginBackground)
                .padding(innerPadding)
                .padding(horizontal = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            // widthIn(max = 420.dp) comes before fillMaxWidth, so the column fills only up to the
            // cap. For example, a 600dp-wide box minus 2×32dp padding leaves 536dp, and the column
            // takes 420dp, centered by the Box.
            Column(
                modifier = Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // This is an 86dp circle with a 4dp separator-colored ring; the warning icon
                // inside is centered by the inner Box.
                Surface(
                    modifier = Modifier.size(86.dp),
                    shape = CircleShape,
                    color = routeLoginIconSurface,
                    border = BorderStroke(4.dp, routeLoginIconStroke)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // The content description is null, so the icon is left unlabeled; the
                        // heading and message below carry the text.
                        YypIcon(YypSymbol.Warning, null, tint = routeLoginIconTint)
                    }
                }
                Text(
                    text = AppStrings.get(R.string.shell_a323ce0e3b6d),
                    color = routeLoginText,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineMedium
                )
                // The message depends on the route, while the heading above is the same for every
                // route.
                Text(
                    text = loginRequiredMessage(route),
                    color = routeLoginMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The height is fixed at 52dp and the corner radius is 28dp, which is more than
                // half the height, so both ends are fully rounded. The width grows past 168dp only
                // if the label needs more room.
                Button(
                    onClick = onRequireLogin,
                    modifier = Modifier
                        .widthIn(min = 168.dp)
                        .height(52.dp),
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = routeLoginPrimary,
                        contentColor = Color.White
                    )
                ) {
                    Text("登录", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}

private val routePageBackground: Color
    @Composable get() = AppColors.groupedBackground

private val routeSurface
    @Composable get() = AppColors.surface

private val routePrimaryText
    @Composable get() = AppColors.primaryText

private val routeMutedText: Color
    @Composable get() = AppColors.secondaryText

private val routeLoginBackground: Color
    @Composable get() = AppColors.surface

/**
 * This getter is internal rather than private, so other code in the module can share the brand
 * color used for the login button and the back icon.
 */
internal val routeLoginPrimary: Color
    @Composable get() = AppColors.brand

private val routeLoginText: Color
    @Composable get() = AppColors.primaryText

private val routeLoginMuted: Color
    @Composable get() = AppColors.secondaryText

private val routeLoginIconSurface: Color
    @Composable get() = AppColors.secondarySurface

private val routeLoginIconStroke: Color
    @Composable get() = AppColors.separator

internal val routeLoginIconTint: Color
    @Composable get() = AppColors.tertiaryText

// The account deletion route gets its own explanation; every other route shares a generic one.
private fun loginRequiredMessage(route: AppRoute): String {
    // The path is matched by exact string equality, so any other value, including a subpath or one
    // with a trailing slash, falls through to the generic message.
    return if (route.pathOnly == "/profile/account-delete") {
        AppStrings.get(R.string.shell_111df212c173)
    } else {
        AppStrings.get(R.string.shell_69dde36e0638)
    }
}
