/*
 * Keeps Compose-observable state for one crat word page and fetches it at most once per key. The
 * public entry turns the session, page and fixed pdf sort into a key. The internal overload resets
 * state on a new key and skips keys already loaded or in flight. Then load stores the result or an
 * error message.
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

class CratWordLearningViewModel : ViewModel() {
    var result by mutableStateOf<CratWordListResult?>(null)
        private set
    var isLoading by mutableStateOf(true)
        private set
    var errorMessage by LearningUiMessageState()
        private set

    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var stateKey: String? = null

    suspend fun loadIfNeeded(
        session: AuthSession?,
        page: Int,
        service: CratService
    ): Boolean {
        return loadIfNeeded(cacheKey(session, page)) {
            service.fetchWords(session, page, sort = "pdf")
        }
    }

    internal suspend fun loadIfNeeded(
        key: String,
        fetchResult: suspend () -> CratWordListResult
    ): Boolean {
        prepareForKey(key)
        // Returns false without fetching, so a repeat call for the same page reuses the held
        // result or the running fetch.
        if (loadedKey == key || loadingKey == key) return false
        return load(key, fetchResult)
    }

    private suspend fun load(
        key: String,
        fetchResult: suspend () -> CratWordListResult
    ): Boolean {
        loadingKey = key
        isLoading = true
        errorMessage = ""
        return try {
            result = fetchResult()
            loadedKey = key
            true
        } catch (error: CancellationException) {
            // Cancellation is rethrown so a cancelled caller is not shown an error message.
            throw error
        } catch (error: Exception) {
            errorMessage = error.message ?: AppStrings.get(R.string.learning_crat_learning_view_models_d789a760)
            false
        } finally {
            isLoading = false
            // loadedKey is set only on success, so a key whose fetch failed is fetched again on
            // the next call.
            loadingKey = null
        }
    }

    private fun prepareForKey(key: String) {
        if (stateKey == key) return
        stateKey = key
        loadedKey = null
        loadingKey = null
        result = null
        isLoading = true
        errorMessage = ""
    }

    private fun cacheKey(session: AuthSession?, page: Int): String {
        // The page is coerced first, so page 0 and page 1 share one key.
        return "${session?.openid.orEmpty()}:${page.coerceAtLeast(1)}:pdf"
    }
}
