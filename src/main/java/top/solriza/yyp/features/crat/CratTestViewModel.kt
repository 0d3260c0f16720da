/*
 * Holds the Compose state behind a CRAT test screen: the fetched sample, a timed test session, a
 * loading flag and an error message. Public load methods build a string key from session and mode
 * and pass a fetch lambda to internal overloads, which wipe all state when the key changes and
 * then share one load routine. Test controls swap in the session state returned by its own
 * transition methods.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.learningbasics.LearningUiMessageState

class CratTestViewModel : ViewModel() {
    var sample by mutableStateOf(CratSampleResult(0, emptyList()))
        private set

    var testSession by mutableStateOf(CratTestSessionState())
        private set

    var isLoading by mutableStateOf(true)
        private set

    var errorMessage by LearningUiMessageState()
        private set

    /**
     * loadedKey marks a finished fetch, loadingKey a fetch in flight, and stateKey the key whose
     * data the state currently holds.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var stateKey: String? = null

    suspend fun loadIfNeeded(
        session: AuthSession?,
        mode: CratSampleMode,
        service: CratService
    ) {
        val key = cacheKey(session, mode)
        loadIfNeeded(key) { service.fetchSample(session, mode) }
    }

    suspend fun reload(
        session: AuthSession?,
        mode: CratSampleMode,
        service: CratService
    ) {
        val key = cacheKey(session, mode)
        reload(key) { service.fetchSample(session, mode) }
    }

    internal suspend fun loadIfNeeded(
        key: String,
        fetchSample: suspend () -> CratSampleResult
    ) {
        prepareForKey(key)
        // Skips fetching when this key has already succeeded or is being fetched; a failure leaves
        // loadedKey null, so the next call retries.
        if (loadedKey == key || loadingKey == key) return
        load(key, fetchSample)
    }

    internal suspend fun reload(
        key: String,
        fetchSample: suspend () -> CratSampleResult
    ) {
        prepareForKey(key)
        // Reload always clears the running test and asks to refetch, but load still returns early
        // if the same key is already in flight.
        resetTestSession()
        load(key, fetchSample)
    }

    fun startTest() {
        testSession = testSession.start()
    }

    fun tickTest(): Boolean {
        val wasTiming = testSession.phase == CratTestPhase.Timing
        testSession = testSession.tick()
        // True only on the tick that moves the session from Timing to Review; a tick made while
        // already in Review returns false.
        return wasTiming && testSession.phase == CratTestPhase.Review
    }

    fun finishTest() {
        testSession = testSession.finish()
    }

    fun toggleReviewPinyin() {
        testSession = testSession.toggleReviewPinyin()
    }

    fun resetTestSession() {
        testSession = testSession.reset()
    }

    private suspend fun load(
        key: String,
        fetchSample: suspend () -> CratSampleResult
    ) {
        if (loadingKey == key) return
        loadingKey = key
        isLoading = true
        errorMessage = ""
        try {
            sample = fetchSample()
            loadedKey = key
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being shown as an
            // error message.
            throw error
        } catch (error: Exception) {
            errorMessage = error.message ?: AppStrings.get(R.string.learning_crat_test_view_model_cf94cf69)
        } finally {
            isLoading = false
            loadingKey = null
        }
    }

    private fun prepareForKey(key: String) {
        if (stateKey == key) return
        stateKey = key
        loadedKey = null
        loadingKey = null
        sample = CratSampleResult(0, emptyList())
        testSession = CratTestSessionState()
        isLoading = true
        errorMessage = ""
    }

    private fun cacheKey(session: AuthSession?, mode: CratSampleMode): String {
        // A null session and a session without an openid yield the same key, so they share state
        // for a given mode.
        return "${session?.openid.orEmpty()}:${mode.name}"
    }
}
