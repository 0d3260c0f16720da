/*
 * Loads one page of the character list and exposes the result, a loading flag and an error message
 * as Compose state. The public loadIfNeeded turns session, page and sort into a string key.
 * prepareForKey clears state whenever that key changes, and load runs the fetch. A fetch only
 * publishes its result or error if its key is still current, so a slow earlier request cannot
 * overwrite a newer page. The Boolean result is true only when a fetch actually ran and succeeded.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceAtLeast
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.learningbasics.LearningUiMessageState

class CratCharLearningViewModel : ViewModel() {
    var result by mutableStateOf<CratCharListResult?>(null)
        private set
    var isLoading by mutableStateOf(true)
        private set
    var errorMessage by LearningUiMessageState()
        private set

    /**
     * stateKey is the key whose data the UI shows, loadedKey the key that completed successfully,
     * and loadingKey the key with a fetch in flight.
     */
    private var stateKey: String? = null
    private var loadedKey: String? = null
    private var loadingKey: String? = null

    suspend fun loadIfNeeded(
        session: AuthSession?,
        page: Int,
        sort: String,
        service: CratService
    ): Boolean {
        return loadIfNeeded(cacheKey(session, page, sort)) {
            service.fetchChars(session, page = page, sort = sort)
        }
    }

    internal suspend fun loadIfNeeded(
        key: String,
        fetchResult: suspend () -> CratCharListResult
    ): Boolean {
        prepareForKey(key)
        // Skips duplicate requests for a loaded or in-flight key. After a failure loadedKey stays
        // null, so calling again with the same key retries the fetch.
        return if (loadedKey == key || loadingKey == key) {
            false
        } else {
            load(key, fetchResult)
        }
    }

    private suspend fun load(
        key: String,
        fetchResult: suspend () -> CratCharListResult
    ): Boolean {
        loadingKey = key
        isLoading = true
        errorMessage = ""
        return try {
            val fetched = fetchResult()
            // If the key changed while fetching, prepareForKey has already reset state for the new
            // key, and this stale result is dropped.
            if (stateKey == key) {
                result = fetched
                loadedKey = key
            }
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (stateKey == key) {
                errorMessage = error.message ?: AppStrings.get(R.string.learning_crat_learning_view_models_87a00363)
            }
            false
        } finally {
            // Only the request that still owns loadingKey clears the flag, so a stale request
            // finishing late leaves a newer load's spinner on.
            if (loadingKey == key) {
                isLoading = false
                loadingKey = null
            }
        }
    }

    // Resets all loading state when the request key changes.
    private fun prepareForKey(key: String) {
        // Same key keeps the existing result and error, so repeated calls for the same page do not
        // blank the screen.
        if (stateKey == key) {
            return
        }
        stateKey = key
        loadedKey = null
        loadingKey = null
        result = null
        isLoading = true
        errorMessage = ""
    }

    private fun cacheKey(session: AuthSession?, page: Int, sort: String): String {
        // Example: openid "u1", page 0 and sort " Hot " give "u1:1:hot"; with no session the key
        // is ":1:hot".
        return "${session?.openid.orEmpty()}:${page.coerceAtLeast(1)}:${sort.trim().lowercase()}"
    }
}
