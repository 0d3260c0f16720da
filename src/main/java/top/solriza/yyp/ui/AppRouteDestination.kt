/*
 * Turns one parsed AppRoute into the Compose screen that shows it, so the rest of the shell can
 * navigate by product-path strings alone. A login gate runs first, then the path without its query
 * is matched against known paths, and each branch reads its query values with explicit defaults
 * before calling a feature screen. Screens never navigate by themselves: they receive callbacks
 * that build a new product path and pass it to onOpenProductPath, or that work on navController's
 * back stack when a controller was supplied. The private helpers at the end turn query strings
 * into list-query objects and map listening playlist items to detail paths.
 */
package top.solriza.yyp.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.ui.AppAppearanceMode
import top.solriza.yyp.features.audio.AudioContentDetailScreen
import top.solriza.yyp.features.audio.AudioContentListQuery
import top.solriza.yyp.features.audio.AudioContentListScreen
import top.solriza.yyp.features.audio.AudioContentHomeScreen
import top.solriza.yyp.features.audio.AudioContentShadowingScreen
import top.solriza.yyp.features.audio.PoetryContentDetailScreen
import top.solriza.yyp.features.cantonesebook.CantoneseBookDetailScreen
import top.solriza.yyp.features.cantonesebook.CantoneseBookListScreen
import top.solriza.yyp.features.checkin.CheckinDetailScreen
import top.solriza.yyp.features.checkin.CheckinHistoryScreen
import top.solriza.yyp.features.checkin.CheckinMyRecordsScreen
import top.solriza.yyp.features.crat.CratArticleListScreen
import top.solriza.yyp.features.crat.CratArticleTestScreen
import top.solriza.yyp.features.crat.CratBucketKind
import top.solriza.yyp.features.crat.CratBucketScreen
import top.solriza.yyp.features.crat.CratCharLearningScreen
import top.solriza.yyp.features.crat.CratHomeScreen
import top.solriza.yyp.features.crat.CratSampleMode
import top.solriza.yyp.features.crat.CratTestScreen
import top.solriza.yyp.features.crat.CratWordLearningScreen
import top.solriza.yyp.features.jyutping.JyutpingScreen
import top.solriza.yyp.features.learningbasics.BeginnerLessonDetailScreen
import top.solriza.yyp.features.learningbasics.BeginnerLessonListScreen
import top.solriza.yyp.features.learningbasics.JyutpingBasicsScreen
import top.solriza.yyp.features.listening.ListeningLibraryScreen
import top.solriza.yyp.features.listening.ListeningPlayerScreen
import top.solriza.yyp.features.listening.ListeningPlaybackController
import top.solriza.yyp.features.listening.ListeningPlaylistItem
import top.solriza.yyp.features.listening.ListeningPlaylistScreen
import top.solriza.yyp.features.profile.ProfileAccountDeleteScreen
import top.solriza.yyp.features.profile.ProfileAppearanceScreen
import top.solriza.yyp.features.profile.ProfileFavoriteCategory
import top.solriza.yyp.features.profile.ProfileFavoriteListScreen
import top.solriza.yyp.features.profile.ProfileLanguageSettingsScreen
import top.solriza.yyp.features.profile.ProfileLikeMessageListScreen
import top.solriza.yyp.features.profile.ProfileMembershipCenterScreen
import top.solriza.yyp.features.profile.ProfileNotificationDetailScreen
import top.solriza.yyp.features.profile.ProfileNotificationListScreen
import top.solriza.yyp.features.profile.ProfileOrderListScreen
import top.solriza.yyp.features.profile.ProfilePinyinSchemeScreen
import top.solriza.yyp.features.profile.ProfileReadingFontSizeScreen
import top.solriza.yyp.features.profile.ProfileRedeemClaimScreen
import top.solriza.yyp.features.profile.ProfileRedeemScreen
import top.solriza.yyp.features.profile.ProfileRubyDisplayStyleScreen
import top.solriza.yyp.features.profile.ProfileSettingsSnapshot
import top.solriza.yyp.features.profile.ProfileTranslateFavoriteListScreen
import top.solriza.yyp.features.profile.ProfileUpdateLogScreen
import top.solriza.yyp.features.profile.ProfileUserSettingScreen
import top.solriza.yyp.features.profile.ProfileVoiceSchemeScreen
import top.solriza.yyp.features.profile.profileNotificationDetailProductPath
import top.solriza.yyp.features.profile.profileNotificationItemFromRoute
import top.solriza.yyp.features.song.SongDetailScreen
import top.solriza.yyp.features.song.SongFeedbackDetailScreen
import top.solriza.yyp.features.song.SongFeedbackListScreen
import top.solriza.yyp.features.song.SongFeedbackSubmitScreen
import top.solriza.yyp.features.song.SongSearchHomeScreen
import top.solriza.yyp.features.song.SongSearchListScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingExportRecordListScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingInputScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingResultScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingSavedDetailScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingSavedListScreen
import top.solriza.yyp.features.texttojyutping.TextToJyutpingSourceEditPrompt
import top.solriza.yyp.features.texttojyutping.textToJyutpingInputProductPath
import top.solriza.yyp.features.texttojyutping.textToJyutpingResultProductPath
import top.solriza.yyp.features.translate.TranslateScreen
import top.solriza.yyp.features.video.VideoEpisodeDetailScreen
import top.solriza.yyp.features.video.VideoEpisodeListQuery
import top.solriza.yyp.features.video.VideoEpisodeListScreen
import top.solriza.yyp.features.vocabulary.VocabularyAddScreen
import top.solriza.yyp.features.vocabulary.VocabularyCategoryScreen
import top.solriza.yyp.features.vocabulary.VocabularyDashboardScreen
import top.solriza.yyp.features.vocabulary.VocabularyDetailScreen
import top.solriza.yyp.features.vocabulary.VocabularyListScreen
import top.solriza.yyp.features.zicourse.ZiCourseDetailScreen
import top.solriza.yyp.features.zicourse.ZiCourseLearningScreen
import top.solriza.yyp.features.zicourse.ZiCourseListScreen
import top.solriza.yyp.features.zicourse.dispatchZiCourseLearningReturnState
import top.solriza.yyp.ui.screens.LoginRequiredRouteScreen
import top.solriza.yyp.ui.screens.LoginScreen
import top.solriza.yyp.ui.screens.RoutePlaceholderScreen

/**
 * Chooses the screen in two stages: the login check, then an exact string match of route.pathOnly
 * in the when below. Kotlin's when takes the first matching branch, so if a constant from
 * AppRoutes ever equals a later literal, the earlier branch wins. The backStackEntry and
 * navController parameters default to null, and branches that use them fall back to
 * onOpenProductPath or skip the step. The same listeningPlayback instance goes to all three
 * listening screens, so they share one playback state.
 */
@Composable
fun AppRouteDestination(
    route: AppRoute,
    session: AuthSession?,
    isAuthenticating: Boolean,
    authMessage: String?,
    canUseGoogleLogin: Boolean,
    canUseWechatLogin: Boolean,
    canUseHuaweiLogin: Boolean,
    canUseDevLogin: Boolean,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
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
    backStackEntry: NavBackStackEntry? = null,
    navController: NavHostController? = null,
    listeningPlayback: ListeningPlaybackController
) {
    // Only routes flagged requiresLogin are blocked, and they are blocked when there is no session
    // or when isValid is false. Routes without the flag reach their screen even with a null
    // session, which is why most screens below take a nullable session together with
    // onRequireLogin.
    if (route.requiresLogin && (session == null || !session.isValid)) {
        // Shows a prompt instead of the feature screen. The prompt gets the route so it can
        // describe what was requested.
        LoginRequiredRouteScreen(route, onBack, onRequireLogin)
        // The early return keeps any feature screen from composing for a route that is blocked.
        return
    }

    // Branch keys are paths with no query string, while query parameters are read separately
    // through queryValue. Because of this, "/crat/char?page=2" and "/crat/char" land in the same
    // branch.
    when (route.pathOnly) {
        // Library of listening playlists. Opening a playlist pushes
        // "/listening/playlist?uuid=<uuid>", and the next branch reads that uuid back.
        AppRoutes.listening.productPath -> {
            // requireNotNull throws IllegalArgumentException when session is null, so this branch
            // expects a non-null session to reach it.
            ListeningLibraryScreen(
                session = requireNotNull(session),
                playback = listeningPlayback,
                onBack = onBack,
                onOpenPlaylist = { playlistUuid ->
                    onOpenProductPath("/listening/playlist?uuid=$playlistUuid")
                }
            )
        }

        "/listening/playlist" -> {
            // A missing uuid becomes an empty string. Tapping a playlist item opens the item's
            // source detail through listeningSourceProductPath.
            ListeningPlaylistScreen(
                session = requireNotNull(session),
                playlistUuid = route.queryValue("uuid").orEmpty(),
                playback = listeningPlayback,
                onBack = onBack,
                onOpenSource = { item ->
                    onOpenProductPath(listeningSourceProductPath(item))
                }
            )
        }

        "/listening/player" -> {
            // Takes no route parameters. Everything it shows comes from the shared
            // listeningPlayback controller.
            ListeningPlayerScreen(
                playback = listeningPlayback,
                onBack = onBack
            )
        }

        // Sign-in screen. Login callbacks and capability flags pass straight through, and session
        // may be null here.
        AppRoutes.login.productPath -> {
            // Links inside the login screen go through onOpenProfileWebDocumentUrl, not through
            // onOpenExternalUrl.
            LoginScreen(
                session = session,
                isAuthenticating = isAuthenticating,
                authMessage = authMessage,
                canUseGoogleLogin = canUseGoogleLogin,
                canUseWechatLogin = canUseWechatLogin,
                canUseHuaweiLogin = canUseHuaweiLogin,
                canUseDevLogin = canUseDevLogin,
                onGoogleLogin = onGoogleLogin,
                onWechatLogin = onWechatLogin,
                onAppleLogin = onAppleLogin,
                onHuaweiLogin = onHuaweiLogin,
                onDebugLogin = onDebugLogin,
                onBack = onBack,
                onOpenExternalUrl = onOpenProfileWebDocumentUrl
            )
        }

        // Translate screen. Its input is prefilled from the "text" query value, or starts empty
        // when that value is missing.
        AppRoutes.translate.productPath -> {
            TranslateScreen(
                session = session,
                initialText = route.queryValue("text").orEmpty(),
                onBack = onBack,
                onRequireLogin = onRequireLogin,
                onOpenProductPath = onOpenProductPath
            )
        }

        // The checkin root path opens the detail screen for a fixed uuid "1" with an empty access
        // token.
        AppRoutes.checkin.productPath -> {
            // autoPlayCard is true only when action is exactly "play". For example, "?action=play"
            // gives true, while "?action=Play" or a missing action gives false.
            CheckinDetailScreen(
                session = session,
                uuid = "1",
                accessToken = "",
                autoPlayCard = route.queryValue("action") == "play",
                onBack = onBack,
                onRequireLogin = onRequireLogin,
                onOpenProductPath = onOpenProductPath,
                onOpenExternalUrl = onOpenExternalUrl
            )
        }

        "/checkin/detail" -> {
            // A uuid that is missing, empty or only whitespace falls back to "1", matching the
            // root branch. Auto-play is always off when the screen is reached by this path.
            CheckinDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty().ifBlank { "1" },
                accessToken = route.queryValue("accessToken").orEmpty(),
                autoPlayCard = false,
                onBack = onBack,
                onRequireLogin = onRequireLogin,
                onOpenProductPath = onOpenProductPath,
                onOpenExternalUrl = onOpenExternalUrl
            )
        }

        "/checkin/list" -> {
            // Checkin history. The membership prompt is routed to the "/profile/vip" branch
            // further down.
            CheckinHistoryScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onOpenProfileVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/checkin/my" -> {
            // The signed-in user's own checkin records.
            CheckinMyRecordsScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireLogin = onRequireLogin
            )
        }

        // Dictionary lookup prefilled from "text".
        AppRoutes.dictionary.productPath -> {
            // Display settings come from settingsSnapshot, and the voice folder is taken from
            // voiceScheme.audioFolder. A changed setting shows up here only when this function is
            // called again with a new snapshot.
            JyutpingScreen(
                session = session,
                initialText = route.queryValue("text").orEmpty(),
                pinyinScheme = settingsSnapshot.pinyinScheme,
                rubyDisplayStyle = settingsSnapshot.rubyDisplayStyle,
                voiceFolder = settingsSnapshot.voiceScheme.audioFolder,
                onBack = onBack
            )
        }

        // Text-to-jyutping input page, prefilled from "text".
        AppRoutes.textToJyutping.productPath -> {
            // Submitting builds a result path with textToJyutpingResultProductPath and pushes it
            // through onOpenProductPath.
            TextToJyutpingInputScreen(
                initialText = route.queryValue("text").orEmpty(),
                onBack = onBack,
                onOpenResult = { text ->
                    onOpenProductPath(textToJyutpingResultProductPath(text))
                }
            )
        }

        // Beginner lesson list. Opening a lesson pushes "/learn/beginner/detail?index=<n>" for the
        // next branch.
        AppRoutes.beginner.productPath -> {
            // targetIndex is inserted into the path as is, so the detail branch receives exactly
            // the number the list chose.
            BeginnerLessonListScreen(
                onBack = onBack,
                onOpenLesson = { targetIndex -> onOpenProductPath("/learn/beginner/detail?index=$targetIndex") }
            )
        }

        "/learn/beginner/detail" -> {
            // Parses index with a default. "3" gives 3, while a missing value or one like "abc"
            // gives 0. The checkin callback opens the checkin detail branch with a fixed uuid.
            BeginnerLessonDetailScreen(
                targetIndex = route.queryValue("index")?.toIntOrNull() ?: 0,
                onBack = onBack,
                onOpenCheckin = { onOpenProductPath("/checkin/detail?uuid=b03cc868-2993-88ff-c4f0-d068cf3df274") }
            )
        }

        // Jyutping basics. It uses the same index parsing (non-numeric or missing means 0) and its
        // own fixed checkin uuid.
        AppRoutes.jyutpingBasics.productPath -> {
            // initialIndex is not clamped here, so a negative number such as "-1" reaches the
            // screen unchanged.
            JyutpingBasicsScreen(
                initialIndex = route.queryValue("index")?.toIntOrNull() ?: 0,
                onBack = onBack,
                onOpenCheckin = { onOpenProductPath("/checkin/detail?uuid=ff6ddc63-6954-b8fb-f701-d9f71f853fcc") }
            )
        }

        "/course/zi" -> {
            // Zi course list. Navigation goes entirely through onOpenProductPath.
            ZiCourseListScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/course/zi/detail" -> {
            // Read-only is true only for readonly=1, so "true" or "yes" mean editable. The
            // savedStateHandle comes from this detail entry and is null when no backStackEntry was
            // passed. The learning branch below writes its return state into the previous entry's
            // handle.
            ZiCourseDetailScreen(
                session = session,
                courseId = route.queryValue("courseId").orEmpty(),
                isReadonly = route.queryValue("readonly") == "1",
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                savedStateHandle = backStackEntry?.savedStateHandle
            )
        }

        "/course/zi/learn" -> {
            // Defaults: section 0, index -1 (kept separate from a real 0), and learnPerDay 0. Each
            // value falls back when missing or not an integer.
            ZiCourseLearningScreen(
                session = session,
                courseId = route.queryValue("courseId").orEmpty(),
                targetSection = route.queryValue("section")?.toIntOrNull() ?: 0,
                targetIndex = route.queryValue("index")?.toIntOrNull() ?: -1,
                isReadonly = route.queryValue("readonly") == "1",
                learnPerDay = route.queryValue("learnPerDay")?.toIntOrNull() ?: 0,
                onBack = { returnState ->
                    val parentSavedState = navController?.previousBackStackEntry?.savedStateHandle
                    if (returnState != null && parentSavedState != null) {
                        // The return state is written into the parent entry's saved state before
                        // onBack pops. When the parent is the detail entry, that is the same
                        // handle the detail screen received above. If returnState is null, there
                        // is no controller, or there is no previous entry, the screen simply goes
                        // back.
                        dispatchZiCourseLearningReturnState(
                            savedStateHandle = parentSavedState,
                            state = returnState
                        )
                    }
                    onBack()
                }
            )
        }

        // Vocabulary dashboard. Every action leads to a list, add or categories path.
        AppRoutes.vocabulary.productPath -> {
            // Searching opens a list route with an empty category, a localized name taken from
            // AppStrings, and the typed keyword. Opening a category uses the category's own uuid
            // and name.
            VocabularyDashboardScreen(
                session = session,
                onBack = onBack,
                onAddWord = { onOpenProductPath("/vocabulary-notebook/add") },
                onOpenCategory = { categoryUuid, categoryName ->
                    onOpenProductPath(AppRoutes.vocabularyListRoute(categoryUuid, categoryName).productPath)
                },
                onOpenSearch = { keyword ->
                    onOpenProductPath(AppRoutes.vocabularyListRoute("", AppStrings.get(R.string.shell_2f17ec14763f), keyword).productPath)
                },
                onOpenCategories = { onOpenProductPath("/vocabulary-notebook/categories") }
            )
        }

        "/vocabulary-notebook/list" -> {
            // The list restores category, name and keyword from the query, each empty when
            // missing. Adding passes an empty pinyin to vocabularyAddRoute. A new search keeps
            // this route's category and name, changes only the keyword, and pushes a new list
            // entry.
            VocabularyListScreen(
                session = session,
                initialCategory = route.queryValue("category").orEmpty(),
                initialName = route.queryValue("name").orEmpty(),
                initialKeyword = route.queryValue("keyword").orEmpty(),
                onBack = onBack,
                onOpenAdd = { word, defaultCategory, defaultCategoryName ->
                    onOpenProductPath(
                        AppRoutes.vocabularyAddRoute(
                            word,
                            "",
                            defaultCategory,
                            defaultCategoryName
                        ).productPath
                    )
                },
                onOpenSearch = { keyword ->
                    onOpenProductPath(
                        AppRoutes.vocabularyListRoute(
                            category = route.queryValue("category").orEmpty(),
                            name = route.queryValue("name").orEmpty(),
                            keyword = keyword
                        ).productPath
                    )
                }
            )
        }

        "/vocabulary-notebook/add" -> {
            // The add form is prefilled from word, pinyin and the default category values.
            // onOpenDetail is bound to onBack, so opening a detail from here only returns to the
            // previous screen.
            VocabularyAddScreen(
                session = session,
                initialText = route.queryValue("word").orEmpty(),
                initialJyutping = route.queryValue("pinyin").orEmpty(),
                defaultCategory = route.queryValue("defaultCategory").orEmpty(),
                defaultCategoryName = route.queryValue("defaultCategoryName").orEmpty(),
                onBack = onBack,
                onOpenCategories = { onOpenProductPath("/vocabulary-notebook/categories") },
                onOpenDetail = onBack,
                onSaved = {
                    if (navController != null) {
                        // After a save with a controller available, the dashboard path is handed
                        // to navController.finishCurrentProductAndOpen.
                        navController.finishCurrentProductAndOpen(AppRoutes.vocabulary.productPath)
                    } else {
                        // Without a controller (the default), the dashboard path is only pushed
                        // through onOpenProductPath.
                        onOpenProductPath(AppRoutes.vocabulary.productPath)
                    }
                }
            )
        }

        "/vocabulary-notebook/categories" -> {
            // Category management for vocabulary. The membership prompt goes to "/profile/vip".
            VocabularyCategoryScreen(
                session = session,
                onBack = onBack,
                onOpenProfileVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/vocabulary/detail" -> {
            // Word detail. fallbackName comes from the "name" query value. Adding from here passes
            // both the word and its pinyin to vocabularyAddRoute.
            VocabularyDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                fallbackName = route.queryValue("name").orEmpty(),
                onBack = onBack,
                onOpenAdd = { word, pinyin ->
                    onOpenProductPath(AppRoutes.vocabularyAddRoute(word, pinyin).productPath)
                }
            )
        }

        // Home for the crat section. All further paths go through onOpenProductPath.
        AppRoutes.crat.productPath -> {
            // Takes no session. Screens reached from here get their session in their own branches.
            CratHomeScreen(
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/crat/char-bucket" -> {
            // Character bucket. It shares CratBucketScreen with the word bucket, and only the kind
            // differs.
            CratBucketScreen(
                kind = CratBucketKind.Char,
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/crat/word-bucket" -> {
            // Word bucket. It is the same screen and callbacks as the character bucket, with kind
            // Word.
            CratBucketScreen(
                kind = CratBucketKind.Word,
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/crat/char" -> {
            // page never goes below 1: "5" stays 5, "0" or "-2" become 1, and a missing or
            // non-numeric value gives 1. sort is empty when absent.
            CratCharLearningScreen(
                session = session,
                page = route.queryValue("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1,
                sort = route.queryValue("sort").orEmpty(),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/crat/word" -> {
            // Uses the same page rule as the character branch. The word screen takes no sort
            // value.
            CratWordLearningScreen(
                session = session,
                page = route.queryValue("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/crat/test" -> {
            // The raw mode value, possibly null, goes to CratSampleMode.fromRouteValue, which
            // picks the mode.
            CratTestScreen(
                session = session,
                mode = CratSampleMode.fromRouteValue(route.queryValue("mode")),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/crat/article" -> {
            // Article list. A locked item leads to "/profile/vip".
            CratArticleListScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/crat/article-test" -> {
            // Article test takes only the session and back action, with no query values.
            CratArticleTestScreen(
                session = session,
                onBack = onBack
            )
        }

        "/audio/home" -> {
            // Audio home. It takes no session and only forwards paths.
            AudioContentHomeScreen(
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/audio/list" -> {
            // The list parameters are built from the query by audioListQuery at the end of this
            // function set.
            AudioContentListScreen(
                session = session,
                query = route.audioListQuery(),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onOpenProfileVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/audio/detail" -> {
            // Audio detail. uuid and accessToken are empty when missing. Shadowing opens
            // AppRoutes.audioShadowingRoute with the same uuid and accessToken.
            AudioContentDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                accessToken = route.queryValue("accessToken").orEmpty(),
                onBack = onBack,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin,
                onOpenShadowing = { uuid, accessToken ->
                    onOpenProductPath(AppRoutes.audioShadowingRoute(uuid, accessToken).productPath)
                },
                readingSizeSettings = settingsSnapshot.rubyReadingSizeSettings
            )
        }

        "/audio/shadowing" -> {
            // Shadowing practice. It reads uuid and accessToken again from its own route and takes
            // three display settings from the snapshot.
            AudioContentShadowingScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                accessToken = route.queryValue("accessToken").orEmpty(),
                onBack = onBack,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                rubyDisplayStyle = settingsSnapshot.rubyDisplayStyle,
                pinyinScheme = settingsSnapshot.pinyinScheme,
                readingSizeSettings = settingsSnapshot.rubyReadingSizeSettings
            )
        }

        "/cantonese-book/list" -> {
            // Cantonese book list. Login and membership prompts go through the shared callbacks.
            CantoneseBookListScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onOpenProfileVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/cantonese-book/detail" -> {
            // Book detail. Only the reading-size settings are taken from the snapshot.
            CantoneseBookDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                accessToken = route.queryValue("accessToken").orEmpty(),
                rubyReadingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                onBack = onBack,
                onOpenProfileVip = { onOpenProductPath("/profile/vip") }
            )
        }

        "/poetry/detail" -> {
            // Poetry detail. It takes ruby style, pinyin scheme and reading size from the
            // snapshot.
            PoetryContentDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                accessToken = route.queryValue("accessToken").orEmpty(),
                rubyDisplayStyle = settingsSnapshot.rubyDisplayStyle,
                pinyinScheme = settingsSnapshot.pinyinScheme,
                readingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                onBack = onBack,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/video/list" -> {
            // The video list query comes from videoListQuery, which defaults mediaType to "video".
            VideoEpisodeListScreen(
                session = session,
                query = route.videoListQuery(),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/video/detail" -> {
            // Video episode detail. Its uuid and accessToken are handled like the audio detail's.
            VideoEpisodeDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                accessToken = route.queryValue("accessToken").orEmpty(),
                readingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                onBack = onBack,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        // Song search home.
        AppRoutes.songs.productPath -> {
            // Takes no session and only forwards paths.
            SongSearchHomeScreen(
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/song/list" -> {
            // Search results. Their keyword is prefilled from the query.
            SongSearchListScreen(
                session = session,
                initialKeyword = route.queryValue("keyword").orEmpty(),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onRequireLogin = onRequireLogin
            )
        }

        "/song/detail" -> {
            // fallbackTitle comes from the "title" query value.
            SongDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                fallbackTitle = route.queryValue("title").orEmpty(),
                readingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                onBack = onBack,
                onRequireVip = { onOpenProductPath("/profile/vip") },
                onRequireLogin = onRequireLogin
            )
        }

        "/text-to-jyutping/result" -> {
            // Finds where the user came from. It reads the previous back-stack entry's
            // product-path argument and resolves it to an AppRoute. The result is null when there
            // is no controller, no previous entry, or no argument.
            val sourceRouteTemplate = navController
                ?.previousBackStackEntry
                ?.productPathArgument()
                ?.let(AppRoutes::resolve)
            // The prompt depends on the previous route. If it resolves to the text-to-jyutping
            // input path, the user sees a back hint. If it is anything else, or there is none (for
            // example, arriving from a saved record), the user sees an edit action.
            TextToJyutpingResultScreen(
                session = session,
                initialText = route.queryValue("text").orEmpty(),
                pinyinScheme = settingsSnapshot.pinyinScheme,
                rubyDisplayStyle = settingsSnapshot.rubyDisplayStyle,
                rubyReadingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                sourceEditPrompt = if (sourceRouteTemplate?.pathOnly == AppRoutes.textToJyutping.productPath) {
                    // The input screen is directly beneath, so going back is enough to edit.
                    TextToJyutpingSourceEditPrompt.BackHint
                } else {
                    // No input screen is directly beneath, so editing has to open one.
                    TextToJyutpingSourceEditPrompt.EditAction
                },
                onBackToInput = onBack,
                onOpenRecord = onOpenProductPath,
                onEditSource = { text ->
                    val inputProductPath = textToJyutpingInputProductPath(text)
                    if (navController != null) {
                        // With a controller, the current result entry is replaced by the input
                        // path built from the text, so result and input do not pile up.
                        navController.replaceCurrentProductPath(inputProductPath)
                    } else {
                        // Without a controller, the input path is only pushed.
                        onOpenProductPath(inputProductPath)
                    }
                }
            )
        }

        "/text-to-jyutping/saved" -> {
            // Saved conversions. Each record's path is passed on unchanged.
            TextToJyutpingSavedListScreen(
                session = session,
                onBack = onBack,
                onOpenDetail = onOpenProductPath
            )
        }

        "/text-to-jyutping/detail" -> {
            // Saved record detail. It uses the same three display settings as the result screen.
            TextToJyutpingSavedDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                pinyinScheme = settingsSnapshot.pinyinScheme,
                rubyDisplayStyle = settingsSnapshot.rubyDisplayStyle,
                rubyReadingSizeSettings = settingsSnapshot.rubyReadingSizeSettings,
                onBack = onBack,
                onOpenRecord = onOpenProductPath
            )
        }

        "/text-to-jyutping/export-records" -> {
            // Export history. It takes only the session and back action.
            TextToJyutpingExportRecordListScreen(
                session = session,
                onBack = onBack
            )
        }

        "/profile/feedbacks" -> {
            // Song feedback list under the profile paths.
            SongFeedbackListScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/profile/feedbacks/submit" -> {
            // requireNotNull throws when session is null, so this branch expects a signed-in
            // session. Song name and singer are prefilled from the query.
            SongFeedbackSubmitScreen(
                session = requireNotNull(session),
                initialSongName = route.queryValue("songName").orEmpty(),
                initialSinger = route.queryValue("singer").orEmpty(),
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/profile/feedbacks/detail" -> {
            // Feedback detail. Its uuid is empty when missing.
            SongFeedbackDetailScreen(
                session = session,
                uuid = route.queryValue("uuid").orEmpty(),
                onBack = onBack
            )
        }

        "/profile/vip" -> {
            // Membership center. Its document links go through the web-document opener.
            ProfileMembershipCenterScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath,
                onOpenWebDocumentUrl = onOpenProfileWebDocumentUrl
            )
        }

        "/profile/orders" -> {
            // Order history. It takes only the session and back action.
            ProfileOrderListScreen(
                session = session,
                onBack = onBack
            )
        }

        "/profile/redeem" -> {
            // The invite code field is prefilled from "code".
            ProfileRedeemScreen(
                session = session,
                initialInviteCode = route.queryValue("code").orEmpty(),
                onBack = onBack
            )
        }

        "/profile/redeem-claim" -> {
            // A missing or blank claimKey becomes "default".
            ProfileRedeemClaimScreen(
                session = session,
                claimKey = route.queryValue("claimKey").orEmpty().ifBlank { "default" },
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/profile/update-log" -> {
            // Update log. It needs no session.
            ProfileUpdateLogScreen(onBack = onBack)
        }

        "/profile/notifications" -> {
            // Each notification is turned into a path by profileNotificationDetailProductPath, and
            // the detail branch rebuilds the item from that route.
            ProfileNotificationListScreen(
                session = session,
                onBack = onBack,
                onOpenNotification = { item ->
                    onOpenProductPath(profileNotificationDetailProductPath(item))
                }
            )
        }

        "/profile/notifications/detail" -> {
            // The item comes from profileNotificationItemFromRoute, the counterpart of the path
            // builder used in the list branch.
            ProfileNotificationDetailScreen(
                session = session,
                item = route.profileNotificationItemFromRoute(),
                onBack = onBack
            )
        }

        "/profile/like-messages" -> {
            // Like messages. Target paths are opened unchanged.
            ProfileLikeMessageListScreen(
                session = session,
                onBack = onBack,
                onOpenTarget = onOpenProductPath
            )
        }

        "/profile/favorites" -> {
            // The favorites category comes from the raw, possibly null, query value through
            // ProfileFavoriteCategory.fromRouteValue.
            ProfileFavoriteListScreen(
                session = session,
                category = ProfileFavoriteCategory.fromRouteValue(route.queryValue("category")),
                onBack = onBack,
                onOpenTarget = onOpenProductPath
            )
        }

        "/profile/translate-favorites" -> {
            // Saved translations.
            ProfileTranslateFavoriteListScreen(
                session = session,
                onBack = onBack,
                onOpenProductPath = onOpenProductPath
            )
        }

        "/profile/user-setting" -> {
            // Profile editing. An updated session is passed back through onSessionUpdated.
            ProfileUserSettingScreen(
                session = session,
                onBack = onBack,
                onSessionUpdated = onSessionUpdated
            )
        }

        "/profile/account-delete" -> {
            // After deletion, onLogout runs before onBack so the session is cleared first. A web
            // deletion request opens AppConfig.accountDeletionUrl through the document opener.
            ProfileAccountDeleteScreen(
                session = session,
                onBack = onBack,
                onAccountDeleted = {
                    onLogout()
                    onBack()
                },
                onOpenWebDeletionRequest = { onOpenProfileWebDocumentUrl(top.solriza.yyp.core.config.AppConfig.accountDeletionUrl) }
            )
        }

        "/profile/appearance" -> {
            // Appearance is read from the snapshot. Changes go through onAppearanceModeChanged
            // rather than onSettingsChanged.
            ProfileAppearanceScreen(
                selectedMode = settingsSnapshot.appearanceMode,
                onModeChanged = onAppearanceModeChanged,
                onBack = onBack
            )
        }

        "/profile/language-settings" -> {
            // Language settings take no snapshot and only report changes.
            ProfileLanguageSettingsScreen(
                onSettingsChanged = onSettingsChanged,
                onBack = onBack
            )
        }

        "/profile/ruby-display-style" -> {
            // Ruby display style editor. It gets the current snapshot and calls onSettingsChanged
            // after a change.
            ProfileRubyDisplayStyleScreen(
                snapshot = settingsSnapshot,
                onSettingsChanged = onSettingsChanged,
                onBack = onBack
            )
        }

        "/profile/pinyin-scheme" -> {
            // Pinyin scheme editor, following the same snapshot and callback pattern.
            ProfilePinyinSchemeScreen(
                snapshot = settingsSnapshot,
                onSettingsChanged = onSettingsChanged,
                onBack = onBack
            )
        }

        "/profile/voice-scheme" -> {
            // Voice scheme editor. Its audioFolder is what the dictionary branch reads.
            ProfileVoiceSchemeScreen(
                snapshot = settingsSnapshot,
                onSettingsChanged = onSettingsChanged,
                onBack = onBack
            )
        }

        "/profile/reading-font-size" -> {
            // Reading font size editor. It feeds the rubyReadingSizeSettings read by the reading
            // screens above.
            ProfileReadingFontSizeScreen(
                snapshot = settingsSnapshot,
                onSettingsChanged = onSettingsChanged,
                onBack = onBack
            )
        }

        else -> {
            // Any path not matched above, including a misspelled one, reaches this branch and
            // shows a placeholder that receives the route.
            RoutePlaceholderScreen(route, onBack)
        }
    }
}

// Replaces the default Chinese titles carried by audio list routes with localized titles.
private fun AppRoute.audioListDisplayTitle(): String {
    // The query title, empty when missing, drives every check below.
    val routeTitle = queryValue("title").orEmpty()
    // The category selects which category-specific title may replace the query title.
    val routeCategory = queryValue("category").orEmpty()
    // One fixed title is always replaced by the generic localized title, whatever the category.
    if (routeTitle == "\u97f3\u9891\u5185\u5bb9") return AppStrings.get(R.string.shell_65ad1fce7512)
    // For this category, a blank title or one of two fixed titles becomes a localized category
    // title.
    if (routeCategory in setOf("daily_voice") && (routeTitle.isBlank() || routeTitle in setOf("\u6bcf\u65e5\u7ca4\u542c", "\u7ca4\u8bed\u9e21\u6c64"))) return AppStrings.get(R.string.shell_00f100232fd7)
    // Either of the two category values counts here. A blank title or the one fixed title is
    // replaced.
    if (routeCategory in setOf("cantonese-books", "book") && (routeTitle.isBlank() || routeTitle in setOf("\u7ca4\u6587\u8bfb\u672c"))) return AppStrings.get(R.string.shell_f4f66aa1f8e3)
    // For example, category=poetry with an empty title gives the localized poetry title, while
    // title=Tang stays Tang.
    if (routeCategory in setOf("poetry") && (routeTitle.isBlank() || routeTitle in setOf("\u53e4\u8bd7\u8bcd"))) return AppStrings.get(R.string.shell_51e3fdd4c2e2)
    // A non-blank query title is kept. Otherwise the route's own title is used, and if that is
    // blank too, the generic localized title.
    return routeTitle.ifBlank { title.ifBlank { AppStrings.get(R.string.shell_65ad1fce7512) } }
}

/**
 * Builds the audio list parameters. Every missing value becomes an empty string except the title
 * and empty text.
 */
private fun AppRoute.audioListQuery(): AudioContentListQuery {
    // The title goes through the replacement rules above.
    val title = audioListDisplayTitle()
    // The raw empty-state text is checked against a fixed default before use.
    val rawEmptyText = queryValue("emptyText").orEmpty()
    // emptyText is localized when blank or equal to that fixed default. Custom text is kept as
    // given.
    return AudioContentListQuery(
        title = title,
        emptyText = if (rawEmptyText.isBlank() || rawEmptyText == "\u6682\u65f6\u6ca1\u6709\u97f3\u9891\u5185\u5bb9") AppStrings.get(R.string.shell_837e0e916c5e) else rawEmptyText,
        category = queryValue("category").orEmpty(),
        collection = queryValue("collection").orEmpty(),
        collectionId = queryValue("collectionId").orEmpty(),
        tag = queryValue("tag").orEmpty(),
        tagId = queryValue("tagId").orEmpty(),
        speechRate = queryValue("speechRate").orEmpty()
    )
}

/**
 * Missing or blank mediaType becomes "video". The other fields default to empty strings.
 */
private fun AppRoute.videoListQuery(): VideoEpisodeListQuery =
    VideoEpisodeListQuery(
        tag = queryValue("tag").orEmpty(),
        tagId = queryValue("tagId").orEmpty(),
        mediaType = queryValue("mediaType").orEmpty().ifBlank { "video" },
        speechRate = queryValue("speechRate").orEmpty()
    )

/**
 * Maps a playlist item's target type to the detail path that handles it. Uri.encode keeps reserved
 * characters in targetUuid from breaking the query. An unknown targetUid returns to the listening
 * library.
 */
private fun listeningSourceProductPath(item: ListeningPlaylistItem): String =
    when (item.targetUid) {
        "api::audio-content.audio-content" -> "/audio/detail?uuid=${Uri.encode(item.targetUuid)}"
        "api::media-episode.media-episode" -> "/video/detail?uuid=${Uri.encode(item.targetUuid)}"
        "api::checkin.checkin" -> "/checkin/detail?uuid=${Uri.encode(item.targetUuid)}"
        else -> AppRoutes.listening.productPath
    }
