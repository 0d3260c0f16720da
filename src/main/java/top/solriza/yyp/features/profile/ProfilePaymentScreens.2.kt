/*
 * Defines theme-aware colors for the profile payment screens and picks the membership paywall by
 * distribution channel. Each color getter is composable and passes a pair of colors to
 * AppColors.dynamic. ProfileMembershipCenterScreen reads AppConfig.distributionChannel on each
 * composition and forwards its callbacks and service to one of two paywalls.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.ui.AppColors

val ProfileVipSelectedSurface: Color
    @Composable get() = AppColors.dynamic(Color(0xFFFFF1F2), Color(0xFF3B111A))

val ProfileVipSelectedStroke: Color
    @Composable get() = AppColors.dynamic(Color(0xFFFF5252), Color(0xFFFF6B6B))

val ProfileVipPriceText: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE60023), Color(0xFFFF6B6B))

val ProfileSuccessText: Color
    @Composable get() = AppColors.dynamic(Color(0xFF16A34A), Color(0xFF4ADE80))

val ProfileErrorSurface: Color
    @Composable get() = AppColors.dynamic(Color(0xFFFEF2F2), Color(0xFF3B111A))

/**
 * Reuses ProfileDestructiveColor instead of its own pair, so changing that shared color also
 * changes error text.
 */
val ProfileErrorText: Color
    @Composable get() = ProfileDestructiveColor

val ProfileErrorStroke: Color
    /**
     * The second color has alpha 0x66, so this stroke is partly transparent.
     */
    @Composable get() = AppColors.dynamic(Color(0xFFFCA5A5), Color(0x66FF6B6B))

@Composable
fun ProfileMembershipCenterScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onOpenWebDocumentUrl: (String) -> Unit,
    service: ProfileService = remember { ProfileService() }
) {
    // The Google Play build uses its own paywall; every other channel gets the domestic one.
    if (AppConfig.distributionChannel.equals("google", ignoreCase = true)) {
        // This paywall is not given onOpenProductPath, so that callback goes unused on this
        // channel.
        GoogleMembershipPaywallScreen(
            session = session,
            onBack = onBack,
            onOpenWebDocumentUrl = onOpenWebDocumentUrl,
            service = service
        )
    } else {
        DomesticMembershipPaywallScreen(
            session = session,
            onBack = onBack,
            onOpenProductPath = onOpenProductPath,
            onOpenWebDocumentUrl = onOpenWebDocumentUrl,
            service = service
        )
    }
}

/**
 * A compile-time constant, so the value is inlined wherever it is read.
 */
internal const val ProfileOrderPageSize = 15
