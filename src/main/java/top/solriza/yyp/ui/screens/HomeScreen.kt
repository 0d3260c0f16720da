/*
 * A thin app-level wrapper that forwards every argument, in the same order, to the feature
 * module's HomeScreen. That lets screens in this package call it without importing the feature
 * package.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.features.home.HomeViewModel
import top.solriza.yyp.features.home.rememberHomeViewModel
import top.solriza.yyp.features.home.HomeScreen as FeatureHomeScreen

/**
 * Defaults apply only when the caller omits an argument. rememberScrollState keeps the scroll
 * position across recompositions at this call site, and the bottom padding defaults to 0.dp,
 * adding no extra space below the content.
 */
@Composable
fun HomeScreen(
    session: AuthSession?,
    onOpenRoute: (AppRoute) -> Unit,
    onOpenProfile: () -> Unit,
    viewModel: HomeViewModel = rememberHomeViewModel(),
    scrollState: ScrollState = rememberScrollState(),
    bottomContentPadding: Dp = 0.dp,
) = FeatureHomeScreen(session, onOpenRoute, onOpenProfile, viewModel, scrollState, bottomContentPadding)
