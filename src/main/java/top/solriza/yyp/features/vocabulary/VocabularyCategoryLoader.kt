/*
 * Fetches vocabulary categories through VocabularyService and exposes the result as Compose state.
 * refresh is the only writer of the fields. shouldShowSyncAction and sheetMessage are recomputed
 * from those fields on every read, so they never go stale.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.learningbasics.LearningUiMessageState

class VocabularyCategoryLoader(
    private val service: VocabularyService,
) {
    var categories by mutableStateOf<List<VocabularyCategory>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    var hasRequested by mutableStateOf(false)
        private set

    var loadFailed by mutableStateOf(false)
        private set

    var errorMessage by LearningUiMessageState()
        private set

    val shouldShowSyncAction: Boolean
        get() = categories.isEmpty() && loadFailed && !isLoading

    /**
     * Loading takes priority over failure, and failure over an empty result after a request.
     * Before the first request, or once categories exist, the result is the empty string.
     */
    val sheetMessage: String
        get() = when {
            isLoading -> AppStrings.get(R.string.learning_vocabulary_category_loader_54fee596)
            shouldShowSyncAction -> AppStrings.get(R.string.learning_vocabulary_category_loader_222d506e)
            categories.isEmpty() && hasRequested -> AppStrings.get(R.string.learning_vocabulary_category_loader_5cbef0e0)
            else -> ""
        }

    suspend fun refresh(
        session: AuthSession?,
        force: Boolean = false,
    ) {
        // A call made while a fetch is running is dropped. After the first request, further calls
        // return at once unless force is set. For example, refresh(s) fetches, a second refresh(s)
        // does nothing, and refresh(s, force = true) fetches again.
        if (isLoading || (!force && hasRequested)) return
        isLoading = true
        // This is set before the fetch, so it stays true after a failure, and a retry then needs
        // force.
        hasRequested = true
        loadFailed = false
        errorMessage = ""
        try {
            val result = service.fetchCategories(session)
            categories = result.items
        } catch (exception: CancellationException) {
            // The exception is rethrown so that coroutine cancellation is not caught below and
            // recorded as a failed load.
            throw exception
        } catch (exception: Exception) {
            // Already loaded categories stay visible; only an empty list counts as a failed load.
            if (categories.isEmpty()) {
                loadFailed = true
                errorMessage = AppStrings.get(R.string.learning_vocabulary_category_loader_222d506e)
            }
        } finally {
            // The flag is cleared on success, failure and cancellation alike, so the guard at the
            // top cannot stay blocked.
            isLoading = false
        }
    }
}
