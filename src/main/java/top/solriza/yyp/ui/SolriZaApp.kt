/*
 * Hosts the app's single navigation graph: two root tabs (home and profile), the debug settings
 * destination, and one product route whose page is chosen by a URL-encoded path argument.
 * SolriZaApp owns the NavHostController, the selected tab, a pending product route and the
 * listening playback controller. Effects tie these to route, session and content-script changes.
 * Requests to open a path go through openProductPath or openRoute. When a product page must sit
 * above a root tab that is not showing, the root is navigated first and an effect pushes the
 * product once currentRoute matches that root.
 */
package top.solriza.yyp.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import java.util.concurrent.CancellationException
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.AppMediaNavigation
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.routing.NavigationRoot
import top.solriza.yyp.core.routing.ProductNavigationStackAction
import top.solriza.yyp.core.routing.ProductNavigationStackRules
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.settings.ContentScriptScopedViewModels
import top.solriza.yyp.core.ui.AppAppearanceMode
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.AppToastHost
import top.solriza.yyp.core.ui.rememberAppToastHostState
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.applyAppAppearanceNightMode
import top.solriza.yyp.features.checkin.widget.CheckinWidgetUpdater
import top.solriza.yyp.features.home.rememberHomeViewModel
import top.solriza.yyp.features.listening.ListeningPlaybackController
import top.solriza.yyp.features.profile.ProfileActionGroup
import top.solriza.yyp.features.profile.ProfileScreen
import top.solriza.yyp.features.profile.ProfileService
import top.solriza.yyp.features.profile.ProfileSettingsSnapshot
import top.solriza.yyp.features.profile.ProfileSettingsStore
import top.solriza.yyp.features.profile.ProfilePageBackground
import top.solriza.yyp.ui.debug.DebugSettingsDestination
import top.solriza.yyp.ui.screens.HomeScreen

// 读取产品页路由中的 path 参数并解码，参数为空白时返回 null。
@Suppress("DEPRECATION")
fun NavBackStackEntry.productPathArgument(): String? {
    // Root entries carry no path argument, so they yield null here and drop out of any list built
    // with mapNotNull. The value is decoded with Uri.decode, the same step ProductDestination
    // applies, so callers compare plain paths.
    return arguments
        ?.getString("path")
        ?.takeIf { it.isNotBlank() }
        ?.run(Uri::decode)
}

// 从导航栈里收集所有产品路径
private fun productPathStack(navController: NavHostController): List<String> {
    // The stack is read bottom to top, so index 0 is the oldest product page and lastIndex is the
    // one on top. Entries without a non-blank path argument are skipped, so the indexes count
    // product entries only.
    return navController.currentBackStack.value
        .mapNotNull(NavBackStackEntry::productPathArgument)
}

/**
 * Opens a product path from whatever page is showing and lets ProductNavigationStackRules choose
 * the stack edit from the current product paths. The result is one of four edits: nothing, a plain
 * push, a pop back to an earlier copy, or a replacement of the top entry.
 */
private fun NavHostController.navigateProductPathFromCurrent(productPath: String) {
    val currentPaths = productPathStack(this)
    when (
        ProductNavigationStackRules.actionForProductNavigation(
            currentPaths,
            productPath,
        )
    ) {
        ProductNavigationStackAction.NoOp -> Unit
        ProductNavigationStackAction.Push -> navigate(AppDestinations.product(productPath))
        ProductNavigationStackAction.PopToExisting -> {
            // The path list already read is passed on, so the rule and the pop judge the same
            // stack snapshot.
            popToExistingProductPath(
                navController = this,
                productPath = productPath,
                productPathStack = currentPaths,
            )
        }
        ProductNavigationStackAction.ReplaceCurrent -> {
            // The top entry is popped before the push, so the new page takes its place and Back
            // skips the old one.
            popBackStack()
            navigate(AppDestinations.product(productPath))
        }
    }
}

/**
 * Pops the top entry and pushes the product page in its place without consulting
 * ProductNavigationStackRules, so an earlier copy of the same page stays lower in the stack.
 */
fun NavHostController.replaceCurrentProductPath(productPath: String) {
    popBackStack()
    navigate(AppDestinations.product(productPath))
}

// 完成当前页后打开下一页，并让返回操作跳过当前已完成的页面。
fun NavHostController.finishCurrentProductAndOpen(productPath: String) {
    // 先移除当前页面，再判断目标页是否已在栈内。
    popBackStack()
    // The stack is read after the pop, so the finished page never counts as a match. Example: with
    // paths [A, B, C] and C showing, the list after the pop is [A, B].
    val currentPaths = productPathStack(this)
    // For a path AppRoutes cannot resolve, this returns with the current page already removed and
    // nothing opened.
    val targetRoute = AppRoutes.resolve(productPath) ?: return
    // Paths are compared as resolved AppRoute values rather than raw strings, and lastIndexOf
    // picks the topmost match.
    val existingIndex = currentPaths
        .map(AppRoutes::resolve)
        .lastIndexOf(targetRoute)
    // Continuing with [A, B]: target D gives -1 and pushes D. Target B is already on top, so
    // nothing happens. Target A gives index 0, and popToExistingProductPath removes B.
    when {
        existingIndex < 0 -> navigate(AppDestinations.product(targetRoute.productPath))
        existingIndex != currentPaths.lastIndex -> {
            popToExistingProductPath(this, productPath, currentPaths)
        }
    }
}

// 回退到栈内已有的目标产品页；目标不在栈内时直接打开。
private fun popToExistingProductPath(
    navController: NavHostController,
    productPath: String,
    productPathStack: List<String>,
) {
    // The target is resolved again because callers pass the raw path. A path that does not resolve
    // leaves the stack untouched.
    val targetRoute = AppRoutes.resolve(productPath) ?: return
    val existingIndex = productPathStack
        .map(AppRoutes::resolve)
        .lastIndexOf(targetRoute)
    // When the target is not in the stack, this is a plain push of the resolved route's
    // productPath.
    if (existingIndex < 0) {
        navController.navigate(AppDestinations.product(targetRoute.productPath))
        return
    }
    // The target is already the top product page, so no pop is needed.
    if (existingIndex == productPathStack.lastIndex) return

    // First tries one popBackStack by the target's product route with inclusive false, which keeps
    // the target entry and removes everything above it. The call returns false when no entry
    // matches that route.
    if (!navController.popBackStack(AppDestinations.product(targetRoute.productPath), false)) {
        // 按路由回退失败时逐层回退到目标页。
        repeat(productPathStack.lastIndex - existingIndex) {
            // Pops lastIndex - existingIndex entries, which is the number of product entries above
            // the target. With paths [A, B, C] and target A, that is 2 - 0 = 2 pops.
            navController.popBackStack()
        }
    }
}

/**
 * Root composable. It receives auth state, login capabilities and callbacks from the host, plus an
 * external route given as a path and a serial, so the same path can be delivered more than once.
 * Navigation, tab and playback state live here, and the callbacks pass down unchanged to the
 * profile and product destinations. onOpenProfileWebDocumentUrl defaults to onOpenExternalUrl.
 */
@Composable
fun SolriZaApp(
    session: AuthSession?,
    isAuthenticating: Boolean,
    authMessage: String?,
    externalRoutePath: String?,
    externalRouteSerial: Long,
    canUseGoogleLogin: Boolean,
    canUseWechatLogin: Boolean,
    canUseHuaweiLogin: Boolean,
    canUseDevLogin: Boolean,
    canUseMiniProgramLogin: Boolean,
    onGoogleLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onAppleLogin: () -> Unit,
    onHuaweiLogin: () -> Unit,
    onDebugLogin: () -> Unit,
    onMiniProgramLogin: () -> Unit,
    onLogout: () -> Unit,
    onSessionUpdated: (AuthSession) -> Unit,
    onOpenExternalUrl: (String) -> Unit,
    onOpenProfileWebDocumentUrl: (String) -> Unit = onOpenExternalUrl,
    onExternalRouteConsumed: () -> Unit,
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the NavHost has produced its start entry.
    val currentRoute = backStackEntry?.destination?.route
    // Maps the visible route to the path reported to AppMediaNavigation and used by the listening
    // check. The profile root reports the profile route's path, a product entry reports its
    // decoded path, and every other route reports an empty string.
    val currentProductPath = when (currentRoute) {
        "root/profile" -> AppRoutes.profile.productPath
        "product?path={path}" -> backStackEntry?.productPathArgument().orEmpty()
        else -> ""
    }
    // The floating bottom bar appears only on the two root tabs. Product pages hide it.
    val showBottomBar = currentRoute == "root/home" ||
        currentRoute == "root/profile"
    // Saved across recreation. It is kept in step with the root route by an effect below and is
    // also set directly before each root navigation.
    var selectedTab by rememberSaveable { mutableStateOf(AppTab.Home) }
    // 记录待处理的产品页跳转，等根路由切换完成后再导航到产品页。
    var pendingProductRoute by rememberSaveable { mutableStateOf<String?>(null) }
    // The root tab the pending product page must sit above. The pending effect needs both values
    // set and clears them together.
    var pendingProductRootTab by rememberSaveable { mutableStateOf<AppTab?>(null) }
    var profileGroupActiveKey by rememberSaveable { mutableStateOf<ProfileActionGroup?>(null) }
    val homeViewModel = rememberHomeViewModel()
    // Held here, outside the NavHost, so the home scroll position and view model outlive the home
    // destination leaving composition; the same view model is also given to the debug destination.
    val homeListState = rememberScrollState()
    // Built once per context from the application context, and released by the DisposableEffect
    // below when it leaves composition.
    val listeningPlaybackController = remember(context) {
        ListeningPlaybackController(context.applicationContext)
    }
    // Uses plain remember, not rememberSaveable. It holds whether the previous product path was a
    // listening page, so only the move out of one stops playback.
    var previousProductRouteIsListening by remember { mutableStateOf(false) }
    val profileService = remember { ProfileService() }
    val profileSettingsStore = remember(context) { ProfileSettingsStore(context) }
    // Read from the store once and replaced by loadSnapshot after each settings change below.
    // Because it is not saved, a recreated composable reads it again from the store.
    var profileSettings by remember { mutableStateOf(profileSettingsStore.loadSnapshot()) }
    val contentScriptMode = rememberContentScriptMode()

    // 内容脚本模式变化时重新加载设置、首页数据与打卡小组件。
    LaunchedEffect(contentScriptMode) {
        // This effect also runs on first composition, not only when the mode changes.
        profileSettings = profileSettingsStore.loadSnapshot()
        homeViewModel.reload(session)
        CheckinWidgetUpdater.refreshAll(context)
        // 已登录时同步刷新播放器的内容脚本。
        val currentSession = session?.takeIf(AuthSession::isValid)
        if (currentSession != null) {
            listeningPlaybackController.refreshContentScript(currentSession)
        }
    }

    val systemInDarkTheme = isSystemInDarkTheme()
    val layoutDirection = LocalLayoutDirection.current

    // Runs on each change of the visible product path, including the empty string shown for home.
    LaunchedEffect(currentProductPath) {
        AppMediaNavigation.updateCurrentProductPath(currentProductPath)
        // 离开净听页面即停止播放。
        val isListeningPath = currentProductPath
            .substringBefore('?')
            .startsWith("/listening")
        // The query is stripped first, so "/listening?from=home" still counts. Example:
        // "/listening/1" followed by "" (home) stops playback, while "/listening/1" followed by
        // "/listening/2" does not.
        if (previousProductRouteIsListening && !isListeningPath) {
            listeningPlaybackController.stop()
        }
        // Updated after the check, so the next run compares against this path.
        previousProductRouteIsListening = isListeningPath
    }

    // Keyed on openid only, so a session object that changes but keeps the same openid does not
    // rerun this check.
    LaunchedEffect(session?.openid) {
        // 登录态失效时停止播放。
        if (session == null || !session.isValid) {
            listeningPlaybackController.stop()
        }
    }

    // Keyed on the controller, so if a context change builds a new controller, the old one is
    // released first.
    DisposableEffect(listeningPlaybackController) {
        onDispose { listeningPlaybackController.release() }
    }

    // Only the root routes update the tab. Product and other routes keep the last selection, so
    // the bar shows the matching tab when it reappears.
    LaunchedEffect(currentRoute) {
        when (currentRoute) {
            "root/home" -> selectedTab = AppTab.Home
            "root/profile" -> selectedTab = AppTab.Profile
        }
    }

    // The second half of openProductPath's deferred push, keyed on currentRoute so it reruns after
    // the root navigation lands. Example: from a product page, opening a page that belongs to Home
    // sets the pending pair and navigates to root/home. When currentRoute becomes root/home, the
    // product page is pushed above it.
    LaunchedEffect(currentRoute, pendingProductRoute, pendingProductRootTab) {
        val target = pendingProductRoute ?: return@LaunchedEffect
        val expectedRootRoute = pendingProductRootTab?.rootRoute ?: return@LaunchedEffect
        if (currentRoute != expectedRootRoute) {
            return@LaunchedEffect
        }
        // Cleared before navigating, so the recomposition caused by the new route does not push
        // the page a second time.
        pendingProductRoute = null
        pendingProductRootTab = null
        navController.navigate(AppDestinations.product(target))
    }

    // The serial key lets the host resend the same path. The boolean key delays handling until the
    // NavHost has produced its first back stack entry.
    LaunchedEffect(externalRoutePath, externalRouteSerial, backStackEntry != null) {
        if (backStackEntry == null) {
            return@LaunchedEffect
        }
        val path = externalRoutePath
        if (!path.isNullOrBlank()) {
            openProductPath(
                currentRoute = currentRoute,
                navController = navController,
                setSelectedTab = { selectedTab = it },
                setPendingProductRoute = { pendingProductRoute = it },
                setPendingProductRootTab = { pendingProductRootTab = it },
                productPath = path,
            )
            // Reported as consumed whenever the path is non-blank, even when openProductPath
            // returns false for a path that does not resolve.
            onExternalRouteConsumed()
        }
    }

    // Refreshes the user quietly once per openid with a valid session. The merged session is
    // reported only when it differs from the current one, so an unchanged result causes no host
    // update.
    LaunchedEffect(session?.openid) {
        val currentSession = session ?: return@LaunchedEffect
        if (!currentSession.isValid) {
            return@LaunchedEffect
        }
        try {
            val currentUser = profileService.fetchCurrentUser(currentSession)
            val latestSession = currentUser.mergedSession(currentSession)
            if (latestSession != currentSession) {
                onSessionUpdated(latestSession)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // 静默刷新用户信息，失败时忽略。
        }
    }

    // The stored appearance mode decides dark or light, and the system dark flag is passed in for
    // the mode to consult.
    val shouldUseDarkTheme = profileSettings.appearanceMode.shouldUseDark(systemInDarkTheme)

    SolriZaTheme(darkTheme = shouldUseDarkTheme) {
        val uiMetrics = LocalYypUiMetrics.current
        val appToastHostState = rememberAppToastHostState()
        // The bottom inset of the system navigation bar, added into both floating offsets below.
        val navigationBarBottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Bottom padding for the toast host, which clears the floating bar when it is shown.
        // Example without the bar and with a 24dp inset: 24 + 20 = 44dp.
        val floatingNavigationContentPadding = if (showBottomBar) {
            uiMetrics.rootNavigationHeight +
                uiMetrics.rootNavigationGap +
                navigationBarBottomPadding +
                12.dp
        } else {
            navigationBarBottomPadding + 20.dp
        }
        // Both system bars get the light style exactly when the dark theme is off.
        AppSystemBarsEffect(
            lightStatusBars = !shouldUseDarkTheme,
            lightNavigationBars = !shouldUseDarkTheme,
        )
        // Provides the toast host state to everything inside, including the screens in the
        // NavHost, while AppToastHost below draws the toasts.
        CompositionLocalProvider(
            LocalAppToastHostState provides appToastHostState,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                Scaffold { innerPadding ->
                    val startPadding = innerPadding.calculateStartPadding(layoutDirection)
                    val endPadding = innerPadding.calculateEndPadding(layoutDirection)
                    // Only the top inset is read, for the profile page. The NavHost itself gets no
                    // top or bottom padding, so screens place content relative to the system bars
                    // themselves.
                    val topBarHeight = innerPadding.calculateTopPadding()
                    // The content offset handed to the home and profile screens: the floating
                    // bar's height and gap, the navigation bar inset, and a further content gap.
                    val navigationContentTopPadding = uiMetrics.rootNavigationHeight +
                        uiMetrics.rootNavigationGap +
                        navigationBarBottomPadding +
                        uiMetrics.rootNavigationContentGap

                    Box(modifier = Modifier.fillMaxSize()) {
                        // The start destination is root/home, which is the entry that the popUpTo
                        // calls below keep at the bottom of the stack.
                        NavHost(
                            navController = navController,
                            startDestination = "root/home",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    start = startPadding,
                                    top = 0.dp,
                                    end = endPadding,
                                    bottom = 0.dp,
                                ),
                        ) {
                            // Root tabs cross-fade on forward navigation and switch without
                            // animation on pop.
                            composable(
                                route = "root/home",
                                enterTransition = { rootEnterTransition() },
                                exitTransition = { rootExitTransition() },
                                popEnterTransition = { rootPopEnterTransition() },
                                popExitTransition = { rootPopExitTransition() },
                            ) {
                                Box(modifier = Modifier.fillMaxSize()) {
                                    // Arguments are positional, in this order: session, a route
                                    // opener, a profile opener, the view model, the shared scroll
                                    // state and the top padding.
                                    HomeScreen(
                                        session,
                                        { route ->
                                            openRoute(
                                                navController = navController,
                                                setSelectedTab = { selectedTab = it },
                                                route = route,
                                            )
                                        },
                                        {
                                            // The profile opener does the same navigation as
                                            // openRoute's profile branch, keeping home below
                                            // profile with a single profile entry.
                                            selectedTab = AppTab.Profile
                                            navController.navigate(AppTab.Profile.rootRoute) {
                                                popUpTo("root/home") {
                                                    inclusive = false
                                                }
                                                launchSingleTop = true
                                            }
                                        },
                                        homeViewModel,
                                        homeListState,
                                        navigationContentTopPadding,
                                    )
                                }
                            }
                            composable(
                                route = "root/profile",
                                enterTransition = { rootEnterTransition() },
                                exitTransition = { rootExitTransition() },
                                popEnterTransition = { rootPopEnterTransition() },
                                popExitTransition = { rootPopExitTransition() },
                            ) {
                                // The profile page draws its own background under the status area,
                                // then pads its content by the Scaffold top inset.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(ProfilePageBackground)
                                        .padding(top = topBarHeight),
                                ) {
                                    // Login requests go through openProductPath, so "/login" is
                                    // placed above its own root tab; currentRoute here is the
                                    // value from this composition.
                                    ProfileScreen(
                                        session = session,
                                        isAuthenticating = isAuthenticating,
                                        authMessage = authMessage,
                                        canUseMiniProgramLogin = canUseMiniProgramLogin,
                                        settingsSnapshot = profileSettings,
                                        onRequireLogin = {
                                            openProductPath(
                                                currentRoute = currentRoute,
                                                navController = navController,
                                                setSelectedTab = { selectedTab = it },
                                                setPendingProductRoute = { pendingProductRoute = it },
                                                setPendingProductRootTab = { pendingProductRootTab = it },
                                                productPath = "/login",
                                            )
                                        },
                                        onMiniProgramLogin = onMiniProgramLogin,
                                        onLogout = onLogout,
                                        onOpenProductPage = { target ->
                                            navController.navigateProductPathFromCurrent(target)
                                        },
                                        onOpenWebDocument = onOpenProfileWebDocumentUrl,
                                        onOpenDebugSettings = {
                                            DebugSettingsDestination.open(navController)
                                        },
                                        onSettingsChanged = { updatedSession ->
                                            onSessionUpdated(updatedSession)
                                        },
                                        activeGroupKey = profileGroupActiveKey,
                                        onActiveGroupChange = { nextKey ->
                                            profileGroupActiveKey = nextKey
                                        },
                                        contentTopPadding = navigationContentTopPadding,
                                    )
                                }
                            }
                            // Registers the debug destination in this graph, with the same
                            // controller, home view model and session.
                            DebugSettingsDestination.register(
                                graph = this,
                                navController = navController,
                                homeViewModel = homeViewModel,
                                session = session,
                            )
                            // Every product page shares this route. The page is chosen from the
                            // path query argument, which productPathArgument and
                            // ProductDestination read back.
                            composable(
                                route = "product?path={path}",
                                arguments = listOf(
                                    navArgument("path") {
                                        type = NavType.StringType
                                    },
                                ),
                                enterTransition = { productEnterTransition() },
                                exitTransition = { productExitTransition() },
                                popEnterTransition = { productPopEnterTransition() },
                                popExitTransition = { productPopExitTransition() },
                            ) { backStackEntry ->
                                ProductDestination(
                                    entry = backStackEntry,
                                    session = session,
                                    isAuthenticating = isAuthenticating,
                                    authMessage = authMessage,
                                    canUseGoogleLogin = canUseGoogleLogin,
                                    canUseWechatLogin = canUseWechatLogin,
                                    canUseHuaweiLogin = canUseHuaweiLogin,
                                    canUseDevLogin = canUseDevLogin,
                                    navController = navController,
                                    onRequireLogin = {
                                        openProductPath(
                                            currentRoute = currentRoute,
                                            navController = navController,
                                            setSelectedTab = { selectedTab = it },
                                            setPendingProductRoute = { pendingProductRoute = it },
                                            setPendingProductRootTab = { pendingProductRootTab = it },
                                            productPath = "/login",
                                        )
                                    },
                                    onGoogleLogin = onGoogleLogin,
                                    onWechatLogin = onWechatLogin,
                                    onAppleLogin = onAppleLogin,
                                    onHuaweiLogin = onHuaweiLogin,
                                    onDebugLogin = onDebugLogin,
                                    onLogout = onLogout,
                                    onOpenExternalUrl = onOpenExternalUrl,
                                    onOpenProfileWebDocumentUrl = onOpenProfileWebDocumentUrl,
                                    settingsSnapshot = profileSettings,
                                    onSettingsChanged = {
                                        profileSettings = profileSettingsStore.loadSnapshot()
                                    },
                                    onAppearanceModeChanged = { modeKey ->
                                        profileSettingsStore.saveAppearanceMode(modeKey)
                                        // 保存后立即应用夜间模式。
                                        applyAppAppearanceNightMode(modeKey)
                                        profileSettings = profileSettingsStore.loadSnapshot()
                                    },
                                    onSessionUpdated = onSessionUpdated,
                                    listeningPlayback = listeningPlaybackController,
                                )
                            }
                        }

                        // The bar fades in over 120 ms and out over 280 ms. It is aligned to the
                        // bottom of the content box and drawn above the NavHost.
                        AnimatedVisibility(
                            visible = showBottomBar,
                            enter = fadeIn(
                                animationSpec = tween(durationMillis = BottomBarEnterFadeMillis),
                            ),
                            exit = fadeOut(
                                animationSpec = tween(durationMillis = BottomBarExitTransitionMillis),
                            ),
                            modifier = Modifier.align(Alignment.BottomCenter),
                        ) {
                            // The Home and Profile items pop back to home, dropping any product
                            // pages. saveState false means the state of those pages is not kept
                            // for a later restore. launchSingleTop avoids a second copy of the
                            // tab.
                            AppBottomNavigationBar(
                                selectedTab = selectedTab,
                                onItemClick = { item ->
                                    when (item) {
                                        AppBottomItem.Home -> {
                                            selectedTab = AppTab.Home
                                            navController.navigate(AppTab.Home.rootRoute) {
                                                // 回退到首页并保持单一实例。
                                                launchSingleTop = true
                                                popUpTo("root/home") {
                                                    saveState = false
                                                }
                                            }
                                        }

                                        AppBottomItem.Profile -> {
                                            selectedTab = AppTab.Profile
                                            navController.navigate(AppTab.Profile.rootRoute) {
                                                launchSingleTop = true
                                                popUpTo("root/home") {
                                                    saveState = false
                                                }
                                            }
                                        }

                                        // Translate and Checkin open fixed product paths through
                                        // openRoute. If AppRoutes does not resolve a path, the tap
                                        // does nothing.
                                        AppBottomItem.Translate -> {
                                            AppRoutes.resolve("/translate")?.let { route ->
                                                openRoute(
                                                    navController = navController,
                                                    setSelectedTab = { selectedTab = it },
                                                    route = route,
                                                )
                                            }
                                        }

                                        AppBottomItem.Checkin -> {
                                            AppRoutes.resolve("/checkin")?.let { route ->
                                                openRoute(
                                                    navController = navController,
                                                    setSelectedTab = { selectedTab = it },
                                                    route = route,
                                                )
                                            }
                                        }
                                    }
                                },
                            )
                        }
                    }
                }
                // Placed in the outer Box after the Scaffold, so toasts draw over the whole
                // screen. Its bottom padding is floatingNavigationContentPadding.
                AppToastHost(
                    state = appToastHostState,
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.BottomCenter),
                    contentPadding = PaddingValues(
                        start = 24.dp,
                        top = 0.dp,
                        end = 24.dp,
                        bottom = floatingNavigationContentPadding,
                    ),
                )
            }
        }
    }
}

/**
 * Opens a route that is already resolved. The profile route becomes the profile root tab, with
 * home kept beneath it. Any other route is pushed as a product page on the current stack, and the
 * selected tab does not change.
 */
private fun openRoute(
    navController: NavHostController,
    setSelectedTab: (AppTab) -> Unit,
    route: AppRoute,
) {
    if (route.productPath == AppRoutes.profile.productPath) {
        setSelectedTab(AppTab.Profile)
        navController.navigate(AppTab.Profile.rootRoute) {
            launchSingleTop = true
            popUpTo("root/home") {
                inclusive = false
            }
        }
        return
    }
    navController.navigate(AppDestinations.product(route.productPath))
}

/**
 * Resolves a path to a root tab and an optional product route, then opens it above that tab. It
 * returns false only when the path does not resolve. With no product route it only switches tabs.
 * On the matching root it pushes at once. Otherwise it switches the root and leaves the push to
 * SolriZaApp's pending effect.
 */
private fun openProductPath(
    currentRoute: String?,
    navController: NavHostController,
    setSelectedTab: (AppTab) -> Unit,
    setPendingProductRoute: (String?) -> Unit,
    setPendingProductRootTab: (AppTab?) -> Unit,
    productPath: String,
): Boolean {
    val target = AppRoutes.resolveNavigationTarget(productPath) ?: return false
    val rootTab = when (target.root) {
        NavigationRoot.Home -> AppTab.Home
        NavigationRoot.Profile -> AppTab.Profile
    }
    val productRoute = target.route
    // The path names only a root, so this switches the tab, pops back to home, and opens no
    // product page.
    if (productRoute == null) {
        setSelectedTab(rootTab)
        navController.navigate(rootTab.rootRoute) {
            launchSingleTop = true
            popUpTo("root/home") {
                inclusive = false
            }
        }
        return true
    }

    // Already on the right root, so the page is pushed directly without waiting for the pending
    // effect.
    if (currentRoute == rootTab.rootRoute) {
        setSelectedTab(rootTab)
        navController.navigate(AppDestinations.product(productRoute.productPath))
    } else {
        setSelectedTab(rootTab)
        navController.navigate(rootTab.rootRoute) {
            // 先切换根标签页，待根路由就位后再进入产品页。
            launchSingleTop = true
            popUpTo("root/home") {
                inclusive = false
            }
        }
        // The product page is not pushed here. The effect in SolriZaApp pushes it once
        // currentRoute equals this root route, so it lands above that root.
        setPendingProductRootTab(rootTab)
        setPendingProductRoute(productRoute.productPath)
    }
    return true
}

/**
 * Renders one product entry. It decodes the path argument, resolves it with resolveOrPlaceholder,
 * and decides whether the page gets view models scoped to the content script mode. Inside the
 * page, navigation uses navigateProductPathFromCurrent, and Back pops one entry.
 */
@Composable
private fun ProductDestination(
    entry: NavBackStackEntry,
    session: AuthSession?,
    isAuthenticating: Boolean,
    authMessage: String?,
    canUseGoogleLogin: Boolean,
    canUseWechatLogin: Boolean,
    canUseHuaweiLogin: Boolean,
    canUseDevLogin: Boolean,
    navController: NavHostController,
    onRequireLogin: () -> Unit,
    onGoogleLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onAppleLogin: () -> Unit,
    onHuaweiLogin: () -> Unit,
    onDebugLogin: () -> Unit,
    onLogout: () -> Unit,
    onOpenExternalUrl: (String) -> Unit,
    onOpenProfileWebDocumentUrl: (String) -> Unit,
    settingsSnapshot: ProfileSettingsSnapshot,
    onSettingsChanged: () -> Unit,
    onAppearanceModeChanged: (AppAppearanceMode) -> Unit,
    onSessionUpdated: (AuthSession) -> Unit,
    listeningPlayback: ListeningPlaybackController,
) {
    // A missing argument becomes an empty string, which is still decoded and passed to
    // resolveOrPlaceholder.
    val encodedPath = entry.arguments?.getString("path").orEmpty()
    val path = Uri.decode(encodedPath)
    val route = AppRoutes.resolveOrPlaceholder(path)
    val pathWithoutQuery = path.substringBefore('?')
    // The prefix checks run on the path without its query. Example: "/audio/7?from=list" becomes
    // "/audio/7", which is scoped. "/checkin/list" matches the exact set, while "/checkin" matches
    // neither test.
    val useContentScriptScopedViewModel =
        pathWithoutQuery.startsWith("/audio/") ||
            pathWithoutQuery.startsWith("/poetry/") ||
            pathWithoutQuery.startsWith("/video/") ||
            pathWithoutQuery.startsWith("/crat/article") ||
            pathWithoutQuery in setOf(
                "/checkin/list",
                "/checkin/my",
                "/profile/favorites",
            )
    ContentScriptScopedViewModels(useContentScriptScopedViewModel) {
        AppRouteDestination(
            route = route,
            session = session,
            isAuthenticating = isAuthenticating,
            authMessage = authMessage,
            canUseGoogleLogin = canUseGoogleLogin,
            canUseWechatLogin = canUseWechatLogin,
            canUseHuaweiLogin = canUseHuaweiLogin,
            canUseDevLogin = canUseDevLogin,
            onBack = { navController.popBackStack() },
            onOpenProductPath = { target ->
                navController.navigateProductPathFromCurrent(target)
            },
            onRequireLogin = onRequireLogin,
            onGoogleLogin = onGoogleLogin,
            onWechatLogin = onWechatLogin,
            onAppleLogin = onAppleLogin,
            onHuaweiLogin = onHuaweiLogin,
            onDebugLogin = onDebugLogin,
            onLogout = onLogout,
            onOpenExternalUrl = onOpenExternalUrl,
            onOpenProfileWebDocumentUrl = onOpenProfileWebDocumentUrl,
            settingsSnapshot = settingsSnapshot,
            onSettingsChanged = onSettingsChanged,
            onAppearanceModeChanged = onAppearanceModeChanged,
            onSessionUpdated = onSessionUpdated,
            backStackEntry = entry,
            navController = navController,
            listeningPlayback = listeningPlayback,
        )
    }
}

/**
 * Root tabs fade in over 140 ms when navigated to.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.rootEnterTransition(): EnterTransition {
    return fadeIn(
        animationSpec = tween(durationMillis = 140),
    )
}

/**
 * Root tabs fade out over 100 ms, which is shorter than the fade-in.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.rootExitTransition(): ExitTransition {
    return fadeOut(
        animationSpec = tween(durationMillis = 100),
    )
}

/**
 * Pop transitions on root tabs are immediate, so the product pop animations below carry the
 * motion.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.rootPopEnterTransition(): EnterTransition =
    EnterTransition.None

private fun AnimatedContentTransitionScope<NavBackStackEntry>.rootPopExitTransition(): ExitTransition =
    ExitTransition.None

/**
 * A new product page slides in from one full width to the right over 280 ms while fading in over
 * 90 ms.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.productEnterTransition(): EnterTransition {
    return slideInHorizontally(
        initialOffsetX = { fullWidth -> fullWidth },
        animationSpec = tween(durationMillis = 280),
    ) + fadeIn(
        animationSpec = tween(durationMillis = 90),
    )
}

/**
 * The page underneath moves only a quarter width to the left, for example 100 px on a 400 px wide
 * screen, while the new page covers it.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.productExitTransition(): ExitTransition {
    return slideOutHorizontally(
        targetOffsetX = { fullWidth -> -fullWidth / 4 },
        animationSpec = tween(durationMillis = 260),
    ) + fadeOut(
        animationSpec = tween(durationMillis = 120),
    )
}

/**
 * On Back, the revealed page slides in from that same quarter-width offset on the left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.productPopEnterTransition(): EnterTransition {
    return slideInHorizontally(
        initialOffsetX = { fullWidth -> -fullWidth / 4 },
        animationSpec = tween(durationMillis = 240),
    ) + fadeIn(
        animationSpec = tween(durationMillis = 120),
    )
}

/**
 * The popped page slides out one full width to the right, the reverse of its entry.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.productPopExitTransition(): ExitTransition {
    return slideOutHorizontally(
        targetOffsetX = { fullWidth -> fullWidth },
        animationSpec = tween(durationMillis = 240),
    ) + fadeOut(
        animationSpec = tween(durationMillis = 90),
    )
}

/**
 * These are the bottom bar fade durations. The 280 ms exit equals the product enter slide, so the
 * bar fades out over the same time a product page takes to slide in.
 */
private const val BottomBarEnterFadeMillis = 120
private const val BottomBarExitTransitionMillis = 280
