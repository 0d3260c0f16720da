/*
 * Renders the translate-favorite list, choosing by window width between a lazily built column and
 * a separate adaptive layout. The caller hoists all interaction state (language picker target,
 * selected language, expanded flags, dropdown index, voice message, speech seconds, feedback item)
 * and passes the holders down, so every row reads and writes the same shared values instead of
 * owning copies. Which view appears is decided from the ui state: loading first, then error text,
 * then an empty list, then the populated list. Reload and paging go through the view model's
 * reload and loadMore calls, which always receive the current session and service.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.features.translate.TranslateService

/**
 * playFavorite and copyFavorite reach only the wide branch; compact rows get the player, translate
 * service, clipboard and toast host directly and handle those actions themselves.
 */
@Composable
private fun ProfileTranslateFavoriteListScreenContent(
    scrollState: LazyListState,
    uiState: androidx.compose.runtime.State<ProfileTranslateFavoriteListUiState>,
    viewModel: ProfileTranslateFavoriteListViewModel,
    session: AuthSession,
    service: ProfileService,
    onNavigate: (String) -> Unit,
    remoteSpeechAudioPlayer: RemoteSpeechAudioPlayer,
    hasTtsSynthesizeRoute: MutableState<Boolean>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    translateService: TranslateService,
    clipboardManager: ClipboardManager,
    toastHostState: AppToastHostState,
    languagePickerTarget: MutableState<String?>,
    selectedLanguageCode: MutableState<String>,
    rawFlagExpandedState: SnapshotStateMap<String, Boolean>,
    toastContentVisible: MutableState<Boolean>,
    actionDropdownIndex: MutableState<Int?>,
    voiceMessage: MutableState<String>,
    speechSecond: MutableIntState,
    feedbackItem: MutableState<TranslateFavoriteItem?>,
    playFavorite: (TranslateFavoriteItem) -> Unit,
    copyFavorite: (TranslateFavoriteItem) -> Unit,
    modifier: Modifier
) {
    // adaptiveInfo comes from YypAdaptiveBox, so the branch below is chosen again whenever that
    // window info changes.
    YypAdaptiveBox(modifier = modifier) { adaptiveInfo ->
        // Compact width shows a single scrolling list; wider windows use the adaptive content.
        if (adaptiveInfo.isCompactWidth) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = scrollState,
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The checks below run in priority order: while loading is true an error text or
                // item list is not shown, and a non-blank error wins over an empty list.
                val uiStateValue = uiState.value
                if (uiStateValue.loading) {
                    // A single item keeps the list non-empty while loading, so the loading
                    // indicator is laid out inside the same scroll state.
                    item {
                        ProfileTranslateFavoriteListLoadingItem()
                    }
                } else if (uiStateValue.errorText.isNotBlank()) {
                    item {
                        // ProfileCenteredContent hands its modifier to the lambda as it, which the
                        // error content uses as its own modifier.
                        ProfileCenteredContent {
                            ProfileTranslateFavoriteListErrorContent(
                                viewModel = viewModel,
                                session = session,
                                service = service,
                                uiState = uiState,
                                modifier = it
                            )
                        }
                    }
                } else if (uiStateValue.items.isEmpty()) {
                    // An empty, error-free result shows a state card whose action navigates to the
                    // "/translate" route.
                    item {
                        ProfileCenteredContent {
                            ProfileStateCard(
                                AppStrings.get(R.string.shell_acc191ca3edf),
                                AppStrings.get(R.string.shell_5a8e134729ad),
                                actionLabel = AppStrings.get(R.string.shell_e6bef1cdcb60),
                                onAction = { onNavigate("/translate") },
                                modifier = it.padding(horizontal = 16.dp, vertical = 14.dp)
                            )
                        }
                    }
                } else {
                    val uiStateSnapshot = uiState.value
                    // Rows are keyed by uuid, so a row keeps its place and remembered state when
                    // loadMore adds items; LazyColumn rejects duplicate keys, so every uuid in
                    // items must be distinct.
                    itemsIndexed(
                        uiStateSnapshot.items,
                        key = { _, item -> item.uuid }
                    ) { index, item ->
                        ProfileTranslateFavoriteListItems(
                            index = index,
                            item = item,
                            remoteSpeechAudioPlayer = remoteSpeechAudioPlayer,
                            session = session,
                            hasTtsSynthesizeRoute = hasTtsSynthesizeRoute,
                            coroutineScope = coroutineScope,
                            translateService = translateService,
                            clipboardManager = clipboardManager,
                            toastHostState = toastHostState,
                            uiState = uiState,
                            languagePickerTarget = languagePickerTarget,
                            selectedLanguageCode = selectedLanguageCode,
                            rawFlagExpandedState = rawFlagExpandedState,
                            toastContentVisible = toastContentVisible,
                            actionDropdownIndex = actionDropdownIndex,
                            voiceMessage = voiceMessage,
                            speechSecond = speechSecond,
                            feedbackItem = feedbackItem
                        )
                    }
                    // The footer stays while any of the three holds: more pages exist, a page is
                    // loading, or the last page load failed. For example, with hasNext false and
                    // loadingMore false, a non-blank loadMoreError still shows the footer so the
                    // failure remains visible.
                    if (uiState.value.hasNext || uiState.value.loadingMore || uiState.value.loadMoreError.isNotBlank()) {
                        item {
                            ProfileCenteredContent {
                                ProfileTranslateFavoriteListLoadMoreContent(
                                    viewModel = viewModel,
                                    session = session,
                                    service = service,
                                    uiState = uiState,
                                    modifier = it
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // The wide layout gets a plain snapshot of the ui state and of the two language
            // values, so it can read them but not write them through these arguments. The remember
            // keys rebuild the reload and loadMore lambdas only when viewModel, session or service
            // change, so the callbacks keep the same identity across recompositions.
            ProfileTranslateFavoriteAdaptiveContent(
                adaptiveInfo,
                uiState.value,
                remember(viewModel, session, service) {
                    { viewModel.reload(session, service) }
                },
                remember(onNavigate) {
                    { onNavigate("/translate") }
                },
                remember(viewModel, session, service) {
                    { viewModel.loadMore(session, service) }
                },
                languagePickerTarget.value,
                selectedLanguageCode.value,
                playFavorite,
                copyFavorite,
                remember {
                    { item: TranslateFavoriteItem -> feedbackItem.value = item }
                }
            )
        }
    }
}
