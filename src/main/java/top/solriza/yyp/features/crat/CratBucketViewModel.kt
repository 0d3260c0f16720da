/*
 * Loads character or word buckets from a CratService for one session and bucket kind, and exposes
 * the result, a loading flag and an error message as Compose state. A key built from the session
 * openid and the kind decides whether loadIfNeeded skips the work. reload always goes through
 * load. load ignores a call for a key that is already being fetched, and it drops fetched data if
 * a load for another key started in the meantime.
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

class CratBucketViewModel : ViewModel() {
    var result by mutableStateOf(
        CratBucketResult(
            0,
            emptyList(),
            CratAccessPolicy.Default,
        ),
    )
        private set

    var loading by mutableStateOf(true)
        private set

    var errorMessage by LearningUiMessageState()
        private set

    /**
     * Key of the data now held in result. It is set only after a fetch succeeds and is still the
     * current one.
     */
    private var loadedKey: String? = null
    /**
     * Key of the fetch in flight. A later load with a different key overwrites it, and that makes
     * the older fetch throw its data away.
     */
    private var loadingKey: String? = null

    suspend fun loadIfNeeded(kind: CratBucketKind, session: AuthSession?, service: CratService) {
        val key = bucketKey(kind, session)
        // Skip the call when this key's data is already shown or is already being fetched.
        if (loadedKey == key || loadingKey == key) return
        load(kind, session, service, key)
    }

    suspend fun reload(kind: CratBucketKind, session: AuthSession?, service: CratService) {
        // Unlike loadIfNeeded, this refetches a key that is already loaded. load still ignores it
        // while the same key is in flight.
        load(kind, session, service, bucketKey(kind, session))
    }

    private suspend fun load(kind: CratBucketKind, session: AuthSession?, service: CratService, key: String) {
        if (loadingKey == key) return
        loadingKey = key
        loading = true
        errorMessage = ""
        // Refetching the same key keeps the old buckets visible. A new key clears them, so buckets
        // for another user or kind are never shown.
        if (loadedKey != key) {
            result = CratBucketResult(
                0,
                emptyList(),
                CratAccessPolicy.Default,
            )
        }
        try {
            val fetched = if (kind == CratBucketKind.Char) {
                service.fetchCharBuckets(session)
            } else {
                service.fetchWordBuckets(session)
            }
            // A load for another key started while this one was suspended, so this call returns
            // without touching result or loadedKey.
            if (loadingKey != key) return
            result = fetched
            loadedKey = key
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            errorMessage = error.message ?: AppStrings.get(R.string.learning_crat_bucket_view_model_c8ed5022)
        } finally {
            // Only the call that still owns loadingKey ends the loading state. A call that was
            // replaced leaves this to the newer load.
            if (loadingKey == key) {
                loading = false
                loadingKey = null
            }
        }
    }

    /**
     * For example, openid "abc" with kind Char gives "abc:Char".
     */
    private fun bucketKey(kind: CratBucketKind, session: AuthSession?): String =
        "${session?.openid.orEmpty()}:${kind.name}"
}
