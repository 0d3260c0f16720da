/*
 * Packages everything one check-in detail load needs so the caller can start it with a single
 * suspending call. The constructor fixes the task and resource keys, session, uuid, access token,
 * content script mode and autoplay flag as plain values. It also holds the caller's Compose state
 * holders and the audio, word and recorder controllers. invoke hands all of them to
 * loadDetailIfNeeded, which receives the very state objects the caller owns, so anything it writes
 * is what the UI reading them sees.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.settings.ContentScriptMode

/**
 * Strings, the session and the boolean flags are read once, when the instance is built. If the
 * selected task, user or access token changes, a new loader has to be constructed, because these
 * vals never pick up the new values. The MutableState and MutableIntState fields are shared
 * references, not snapshots.
 */
internal class CheckinDetailLoader(
    private val detailTaskKey: String,
    private val loadedDetailTaskKey: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val loadingDetailTaskKey: MutableState<String>,
    private val detailResourceKey: String,
    private val service: CheckinService,
    private val session: AuthSession?,
    private val uuid: String,
    private val accessToken: String,
    private val contentScriptMode: ContentScriptMode,
    private val autoplaysOriginal: Boolean,
    private val audioController: CheckinAudioPlaybackController,
    private val detailRequestSerial: MutableIntState,
    private val loadedResourceKey: MutableState<String>,
    private val detail: MutableState<CheckinDetail?>,
    private val recorder: CheckinRecorderController,
    private val isGuest: MutableState<Boolean>,
    private val showRecordPanel: MutableState<Boolean>,
    private val recordMessage: MutableState<String>,
    private val submittedCheckinUuid: MutableState<String>,
    private val allowDeleteSubmission: MutableState<Boolean>,
    private val userSubmissions: MutableState<List<CheckinUserSubmission>>,
    private val nextUserSubmissionsPage: MutableIntState,
    private val userSubmissionsHasNext: MutableState<Boolean>,
    private val userSubmissionsError: MutableState<String>,
    private val favoriteState: MutableState<CheckinFavoriteState>,
    private val isFavoriteLoading: MutableState<Boolean>,
    private val latestDetailTaskKey: State<String>,
    private val wordController: CheckinWordPlaybackController,
    private val displayedContentScript: MutableState<ContentScriptMode>,
    private val rubyLines: MutableState<List<CheckinRubyLine>>,
    private val isLoadingUserSubmissions: MutableState<Boolean>,
    private val isLoadingMoreUserSubmissions: MutableState<Boolean>,
    private val hasHandledAutoplay: MutableState<Boolean>,
    private val settings: MutableState<CheckinDetailSettings>
) {

    // As a suspend operator it is called as loader(scope) from a coroutine, and it suspends for as
    // long as loadDetailIfNeeded does.
    suspend operator fun invoke(scope: CoroutineScope) {
        // The callee gets both the fixed detailTaskKey this loader was built with and
        // latestDetailTaskKey as a live State, so it can see the key as it was at construction and
        // as it is now. resetDetailScroll is always true here, so every load started through this
        // class asks for the detail scroll to be reset.
        loadDetailIfNeeded(
            detailTaskKey = detailTaskKey,
            loadedDetailTaskKey = loadedDetailTaskKey,
            isLoading = isLoading,
            errorMessage = errorMessage,
            loadingDetailTaskKey = loadingDetailTaskKey,
            detailResourceKey = detailResourceKey,
            service = service,
            session = session,
            uuid = uuid,
            accessToken = accessToken,
            contentScriptMode = contentScriptMode,
            autoplaysOriginal = autoplaysOriginal,
            audioController = audioController,
            detailRequestSerial = detailRequestSerial,
            loadedResourceKey = loadedResourceKey,
            detail = detail,
            recorder = recorder,
            isGuest = isGuest,
            showRecordPanel = showRecordPanel,
            recordMessage = recordMessage,
            submittedCheckinUuid = submittedCheckinUuid,
            allowDeleteSubmission = allowDeleteSubmission,
            userSubmissions = userSubmissions,
            nextUserSubmissionsPage = nextUserSubmissionsPage,
            userSubmissionsHasNext = userSubmissionsHasNext,
            userSubmissionsError = userSubmissionsError,
            favoriteState = favoriteState,
            isFavoriteLoading = isFavoriteLoading,
            latestDetailTaskKey = latestDetailTaskKey,
            wordController = wordController,
            displayedContentScript = displayedContentScript,
            rubyLines = rubyLines,
            isLoadingUserSubmissions = isLoadingUserSubmissions,
            isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions,
            hasHandledAutoplay = hasHandledAutoplay,
            settings = settings,
            resetDetailScroll = true
        )
    }
}
