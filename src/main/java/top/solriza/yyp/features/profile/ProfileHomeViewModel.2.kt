/*
 * Holds the profile home screen state and loads it per session key: loadIfNeeded fetches entry
 * configuration, the current user and user rights; loadAudioFavoriteSummaryIfNeeded builds a short
 * audio favorites summary; and applyMembershipUpdate patches user rights pushed in from outside.
 * Both loaders first call resetForSessionIfNeeded, which cancels running jobs, clears every
 * progress marker and empties the state when the key changes. Per-key markers record which loads
 * finished or are in flight, so repeated calls from the UI return without refetching. Every result
 * is written into one StateFlow through copy-based updates.
 */
package top.solriza.yyp.features.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession

class ProfileHomeViewModel : ViewModel() {
    private val service = ProfileService()
    private val _uiState = MutableStateFlow(ProfileHomeUiState())
    val uiState: StateFlow<ProfileHomeUiState> = _uiState.asStateFlow()

    /**
     * Key whose data the current uiState belongs to; a different key triggers the full reset in
     * resetForSessionIfNeeded.
     */
    private var stateSessionKey: String? = null
    private var loadedProfileSessionKey: String? = null
    private var loadingProfileSessionKey: String? = null
    private var loadedAudioSummarySessionKey: String? = null
    private var profileLoadJob: Job? = null
    private var audioSummaryJob: Job? = null
    /**
     * Highest membership update serial already seen; because it starts at zero, only updates with
     * a serial above zero can apply.
     */
    private var handledMembershipUpdateSerial = 0L

    fun loadIfNeeded(
        session: AuthSession?,
        onSessionUpdated: (AuthSession) -> Unit
    ) {
        val sessionKey = profileFavoriteSessionKey(session)
        resetForSessionIfNeeded(sessionKey)
        // Skips when this key has already loaded or a load is running; after a failed user fetch
        // neither marker is set, so the next call retries.
        if (loadedProfileSessionKey == sessionKey || loadingProfileSessionKey == sessionKey) {
            return
        }
        startProfileLoad(session, sessionKey, onSessionUpdated)
    }

    fun loadAudioFavoriteSummaryIfNeeded(session: AuthSession?) {
        // Without a valid session there is nothing to fetch, and the reset step is skipped as
        // well.
        val activeSession = session?.takeIf(AuthSession::isValid) ?: return
        val sessionKey = profileFavoriteSessionKey(activeSession)
        resetForSessionIfNeeded(sessionKey)
        val state = _uiState.value
        if (loadedAudioSummarySessionKey == sessionKey || state.loadingAudioFavoriteSummary) {
            return
        }
        audioSummaryJob?.cancel()
        audioSummaryJob = viewModelScope.launch {
            _uiState.update { it.copy(loadingAudioFavoriteSummary = true) }
            try {
                // Only the category list is used, so one item from page 1 is enough.
                val result = service.fetchFavorites(
                    activeSession,
                    ProfileFavoriteCategory.AudioContent,
                    page = 1,
                    pageSize = 1
                )
                loadedAudioSummarySessionKey = sessionKey
                _uiState.update {
                    // For example, names Music, blank, Talk, News, Drama give "Music、Talk、News":
                    // blanks are dropped and at most three are kept.
                    it.copy(
                        loadingAudioFavoriteSummary = false,
                        audioFavoriteSummary = result.categories
                            .map(ProfileFavoriteContentCategory::name)
                            .filter(String::isNotBlank)
                            .take(3)
                            .joinToString("、")
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // A failure is also recorded as loaded, so the summary stays empty for this key
                // instead of being retried.
                loadedAudioSummarySessionKey = sessionKey
                _uiState.update {
                    it.copy(
                        loadingAudioFavoriteSummary = false,
                        audioFavoriteSummary = ""
                    )
                }
            }
        }
    }

    fun applyMembershipUpdate(
        session: AuthSession?,
        update: ProfileMembershipUpdate
    ) {
        // Drops repeated or older updates; for example, after serial 5 has been handled, another
        // update with serial 5 or 4 is ignored.
        if (update.serial <= handledMembershipUpdateSerial) return
        // The serial advances even when the openid check below fails, so that update cannot be
        // applied later.
        handledMembershipUpdateSerial = update.serial
        val openid = session?.takeIf(AuthSession::isValid)?.openid.orEmpty()
        if (openid.isNotBlank() && update.openid == openid) {
            _uiState.update { it.copy(userRight = update.userRight) }
        }
    }

    private fun resetForSessionIfNeeded(sessionKey: String) {
        if (stateSessionKey == sessionKey) return
        profileLoadJob?.cancel()
        audioSummaryJob?.cancel()
        stateSessionKey = sessionKey
        loadedProfileSessionKey = null
        loadingProfileSessionKey = null
        loadedAudioSummarySessionKey = null
        _uiState.value = ProfileHomeUiState()
    }

    private fun startProfileLoad(
        session: AuthSession?,
        sessionKey: String,
        onSessionUpdated: (AuthSession) -> Unit
    ) {
        profileLoadJob?.cancel()
        // Set before launching, so a second loadIfNeeded for the same key returns at once.
        loadingProfileSessionKey = sessionKey
        profileLoadJob = viewModelScope.launch {
            loadProfile(session, sessionKey, onSessionUpdated)
        }
    }

    private suspend fun loadProfile(
        session: AuthSession?,
        sessionKey: String,
        onSessionUpdated: (AuthSession) -> Unit
    ) {
        try {
            _uiState.update { it.copy(loadingProfile = true) }
            val configuration = try {
                service.fetchEntryConfiguration(session)
            } catch (_: Exception) {
                // The configuration is optional: if its fetch fails, the default is used and
                // loading continues.
                ProfileEntryConfiguration.Default
            }
            _uiState.update { it.copy(entryConfiguration = configuration) }

            if (session == null || !session.isValid) {
                _uiState.update {
                    it.copy(
                        userRight = ProfileUserRightInfo.Empty,
                        loadingProfile = false
                    )
                }
                // A missing or invalid session counts as loaded with empty rights, so it is not
                // fetched again.
                loadedProfileSessionKey = sessionKey
                return
            }

            try {
                val account = service.fetchCurrentUser(session)
                val mergedSession = account.mergedSession(session)
                if (mergedSession != session) {
                    // The caller receives the merged session only when the account data changed
                    // it.
                    onSessionUpdated(mergedSession)
                }

                val userRight = service.fetchUserRight(session)
                _uiState.update {
                    it.copy(
                        userRight = userRight,
                        loadingProfile = false
                    )
                }
                loadedProfileSessionKey = sessionKey
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // loadedProfileSessionKey stays unset so a later call retries.
                _uiState.update { it.copy(loadingProfile = false) }
            }
        } finally {
            // After a session switch, a new load may already own loadingProfileSessionKey; this
            // check stops the cancelled old job from clearing the new job's marker and its
            // loadingProfile flag.
            if (loadingProfileSessionKey == sessionKey) {
                loadingProfileSessionKey = null
                _uiState.update { it.copy(loadingProfile = false) }
            }
        }
    }
}
