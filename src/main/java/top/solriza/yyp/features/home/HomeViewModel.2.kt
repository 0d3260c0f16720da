/*
 * Drives the home screen through a single HomeUiState flow, seeded from the stored configuration
 * (or the bundled one) and the stored recently used items. loadIfNeeded and reload ask
 * HomeLoadGate whether a load may begin for the session's key. startLoad then cancels any running
 * job and launches load. load fetches configuration, banners, check-in summary and, for a valid
 * session, user info in parallel, with each fetch writing its own part of the state. It reports
 * finish to the gate after success, or cancel when anything is thrown.
 */
package top.solriza.yyp.features.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings

class HomeViewModel(
    private val service: HomeDataService,
    private val recentlyUsedStore: HomeRecentlyUsedStore,
    private val noticeReadStore: HomeNoticeReadStore,
    private val configurationStore: HomeConfigurationStore,
    initialConfiguration: HomeConfiguration,
    initialRecentlyUsedItems: List<HomeRecentlyUsedItem>,
    private val loadGate: HomeLoadGate = HomeLoadGate(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        HomeUiState(
            configuration = initialConfiguration,
            recentlyUsedItems = initialRecentlyUsedItems,
        ),
    )

    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Holds only the most recently launched load; startLoad cancels it before replacing it.
     */
    private var activeLoadJob: Job? = null
    /**
     * Set after every configuration attempt that is not cancelled, whether it succeeded or failed,
     * and then passed to configurationStore.shouldRequest. Nothing here resets it, so it lasts as
     * long as this ViewModel.
     */
    private var didRequestConfigurationInForegroundSession = false

    fun loadIfNeeded(session: AuthSession?) {
        // sessionKey() is called on a possibly null session, so a signed-out user still gets a key
        // the gate can track.
        val sessionKey = session.sessionKey()
        // When the gate refuses, nothing is launched and the current state stays as it is.
        if (!loadGate.beginIfNeeded(sessionKey)) return
        startLoad(session = session, sessionKey = sessionKey, force = false)
    }

    fun reload(session: AuthSession?) {
        val sessionKey = session.sessionKey()
        if (!loadGate.beginForced(sessionKey)) return
        startLoad(session = session, sessionKey = sessionKey, force = true)
    }

    fun clearConfigMessage() {
        _uiState.update { it.copy(configMessage = null) }
    }

    fun firstUnreadNotice(notices: List<HomeNotice>, dismissedNoticeIds: Set<String>): HomeNotice? {
        // Notices dismissed in this state are removed before the read store is asked, so a
        // dismissed notice is never offered again.
        val visibleNotices = notices.filter { it.uuid !in dismissedNoticeIds }
        return noticeReadStore.firstUnread(visibleNotices)
    }

    /**
     * Items for which the store returns no entry are dropped rather than shown.
     */
    fun recentlyUsedEntries(items: List<HomeRecentlyUsedItem>, configuration: HomeConfiguration): List<HomeEntry> =
        items.mapNotNull { item ->
            recentlyUsedStore.entry(
                item = item,
                configuration = configuration,
                defaultContent = HomeCatalog.bundledConfiguration,
                clientVersion = AppConfig.clientVersion,
            )
        }

    fun recordEntry(entry: HomeEntry) {
        _uiState.update { it.copy(recentlyUsedItems = recentlyUsedStore.update(entry)) }
    }

    fun recordKnownPath(productPath: String) {
        // The store call runs inside update, and update may run its lambda again if the state
        // changes at the same moment, so the store can be called more than once.
        _uiState.update { state ->
            val items = recentlyUsedStore.updateIfKnownProductPath(
                productPath = productPath,
                configuration = state.configuration,
                defaultContent = HomeCatalog.bundledConfiguration,
                clientVersion = AppConfig.clientVersion,
            )
            state.copy(recentlyUsedItems = items)
        }
    }

    fun markNoticeRead(notice: HomeNotice) {
        // The read mark is written to the store first; the uuid is then added to
        // dismissedNoticeIds so firstUnreadNotice skips the notice right away.
        noticeReadStore.markRead(notice)
        _uiState.update {
            it.copy(
                notices = it.notices.toList(),
                dismissedNoticeIds = it.dismissedNoticeIds + notice.uuid,
            )
        }
    }

    private fun startLoad(session: AuthSession?, sessionKey: String, force: Boolean) {
        // The earlier job is cancelled, for the same key too, so only the latest load writes the
        // state.
        activeLoadJob?.cancel()
        activeLoadJob = viewModelScope.launch {
            load(session = session, sessionKey = sessionKey, force = force)
        }
    }

    private suspend fun load(session: AuthSession?, sessionKey: String, force: Boolean) {
        try {
            // User info is cleared here because loadUserInfo is not started for a missing or
            // invalid session, so stale user info would otherwise stay.
            if (session == null || !session.isValid) {
                _uiState.update { it.copy(userInfo = HomeUserInfo.empty) }
            }

            // coroutineScope returns only after every async child has ended. Each child catches
            // its own non-cancellation errors, so what reaches the catch below is mainly
            // cancellation, for example from a newer startLoad.
            coroutineScope {
                buildList {
                    add(async { loadConfigurationIfNeeded(session = session, force = force) })
                    add(async { loadBanners(session) })
                    add(async { loadCheckinSummary(session) })
                    if (session != null && session.isValid) {
                        add(async { loadUserInfo(session) })
                    }
                }.awaitAll()
            }
        } catch (throwable: Throwable) {
            // The gate is released for this key before rethrowing, so cancellation still reaches
            // the job.
            loadGate.cancel(sessionKey)
            throw throwable
        }
        loadGate.finish(sessionKey)
    }

    private suspend fun loadConfigurationIfNeeded(session: AuthSession?, force: Boolean) {
        val currentConfiguration = _uiState.value.configuration
        // force skips the store's check, so reload always fetches; loadIfNeeded fetches only when
        // the store allows it.
        val shouldRequest = force || configurationStore.shouldRequest(currentConfiguration, didRequestConfigurationInForegroundSession)
        if (!shouldRequest) return
        try {
            val configuration = service.fetchConfiguration(session)
            // A remote configuration not enabled for this client version clears the stored copy
            // and falls back to the bundled configuration.
            if (!configuration.isEnabledForRemoteUse(AppConfig.clientVersion)) {
                configurationStore.clear()
                _uiState.update { it.copy(configuration = HomeCatalog.bundledConfiguration, configMessage = null) }
            } else if (currentConfiguration.shouldApplyRemoteConfiguration(configuration)) {
                configurationStore.write(configuration)
                _uiState.update { it.copy(configuration = configuration, configMessage = null) }
            } else {
                _uiState.update { it.copy(configMessage = null) }
            }
            // The attempt is recorded on success and on failure alike, so the next loadIfNeeded
            // asks shouldRequest again rather than retrying at once.
            configurationStore.markRequested()
            didRequestConfigurationInForegroundSession = true
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (_: Throwable) {
            configurationStore.markRequested()
            didRequestConfigurationInForegroundSession = true
            _uiState.update { it.copy(configMessage = null) }
        }
    }

    private suspend fun loadBanners(session: AuthSession?) {
        try {
            val groups = service.fetchHomeBanners(session)
            _uiState.update { it.copy(notices = groups.notices, spotlightBanners = groups.spotlightBanners) }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (_: Throwable) {
        }
    }

    private suspend fun loadCheckinSummary(session: AuthSession?) {
        try {
            val summary = service.fetchCheckinSummary(session)
            _uiState.update { it.copy(checkinSummary = summary) }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (_: Throwable) {
        }
    }

    private suspend fun loadUserInfo(session: AuthSession) {
        try {
            val userInfo = service.fetchUserInfo(session)
            _uiState.update { it.copy(userInfo = userInfo) }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (_: Throwable) {
            // Unlike banners, a failed user info fetch resets the value to empty instead of
            // keeping the old one.
            _uiState.update { it.copy(userInfo = HomeUserInfo.empty) }
        }
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory {
            val appContext = context.applicationContext
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Any other requested class throws IllegalArgumentException with a localized
                    // message.
                    require(modelClass.isAssignableFrom(HomeViewModel::class.java)) {
                        AppStrings.get(R.string.shell_088303cee188, modelClass.name)
                    }
                    // Each store is created once, so the instance that reads the initial values is
                    // the same one the ViewModel keeps using.
                    val recentlyUsedStore = HomeRecentlyUsedStore(appContext)
                    val configurationStore = HomeConfigurationStore(appContext)
                    return HomeViewModel(
                        service = HomeService(),
                        recentlyUsedStore = recentlyUsedStore,
                        noticeReadStore = HomeNoticeReadStore(appContext),
                        configurationStore = configurationStore,
                        initialConfiguration = configurationStore.read() ?: HomeCatalog.bundledConfiguration,
                        initialRecentlyUsedItems = recentlyUsedStore.read(),
                    ) as T
                }
            }
        }
    }
}
