/*
 * Wraps the vocabulary HTTP endpoints for entries and categories, and turns each response into a
 * model object or an ApiException. Most methods first check the session, so an invalid one fails
 * before any request is sent. Path segments and query values pass through encoded(), and JSON
 * bodies are built inline or by toSaveBody. Results are unwrapped with requireJsonData or
 * requireSuccess. fetchDashboard runs fetchStats and fetchCategories at the same time and
 * tolerates a not-found answer from either.
 */
package top.solriza.yyp.features.vocabulary

import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.optFlexibleInt

/**
 * apiClient is the only field, and every request in this class goes through it.
 */
class VocabularyService(private val apiClient: ApiClient = ApiClient()) {

    suspend fun fetchDashboard(session: AuthSession?): VocabularyDashboard {
        val validSession = session.takeIf { it?.isValid == true }
            ?: throw ApiException(AppStrings.get(R.string.learning_vocabulary_service_a44cfb9b))
        // supervisorScope keeps a failed child from cancelling its sibling or the scope. The
        // failure only surfaces at await(), where the try blocks below can catch it; under
        // coroutineScope it would escape those catches.
        return supervisorScope {
            val statsDeferred = async { fetchStats(validSession) }
            val categoriesDeferred = async { fetchCategories(validSession) }
            // A "not found" response for either part falls back instead of failing the dashboard.
            val stats: VocabularyStats? = try {
                statsDeferred.await()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Any error that vocabularyIsNotFoundError does not classify as not found fails
                // the whole dashboard.
                if (!vocabularyIsNotFoundError(error)) throw error
                null
            }
            val categories = try {
                categoriesDeferred.await()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (!vocabularyIsNotFoundError(error)) throw error
                // A not-found category list counts as empty, with zero uncategorized entries.
                VocabularyCategoryListResult(emptyList(), 0)
            }
            // Missing stats are derived from the category result, which may itself be the empty
            // fallback when both lookups were not found.
            val resolvedStats = stats ?: vocabularyStatsFromCategoryFallback(categories)
            VocabularyDashboard(resolvedStats, categories.items, categories.uncategorizedCount)
        }
    }

    suspend fun fetchList(
        session: AuthSession?,
        page: Int,
        pageSize: Int,
        status: String = "",
        category: String = "",
        keyword: String = ""
    ): VocabularyListResult {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_a44cfb9b))
        val query = buildList {
            // The page is clamped up to 1, and pageSize is clamped to 1..50, so 0 becomes 1 and
            // 200 becomes 50.
            add("page=${page.coerceAtLeast(1)}")
            add("pageSize=${pageSize.coerceIn(1, 50)}")
            // Blank filters are left out of the query entirely rather than sent empty.
            if (status.isNotBlank()) add("status=${status.encoded()}")
            if (category.isNotBlank()) add("category=${category.encoded()}")
            // The keyword is trimmed, then cut to 10 characters, so "  photosynthesis " is sent as
            // "photosynth".
            if (keyword.isNotBlank()) add("keyword=${keyword.trim().take(10).encoded()}")
        }.joinToString("&")
        // page and pageSize are always present, so the "?" never introduces an empty query.
        val response = apiClient.getApiResponse("/api/user-vocabularies/list?$query", session = validSession)
        return VocabularyListResult.fromJson(response.requireJsonData(
            AppStrings.get(R.string.learning_vocabulary_list_screen_ad9d22ba),
            AppStrings.get(R.string.learning_vocabulary_service_4c3a996d)
        ))
    }

    suspend fun fetchStats(session: AuthSession?, category: String = ""): VocabularyStats {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_a44cfb9b))
        // A blank or whitespace-only category yields no query string, so the plain stats path is
        // requested.
        val query = category.trim().takeIf { it.isNotEmpty() }?.let { "?category=${it.encoded()}" }.orEmpty()
        val response = apiClient.getApiResponse("/api/user-vocabularies/stats$query", session = validSession)
        return VocabularyStats.fromJson(response.requireJsonData(
            AppStrings.get(R.string.learning_vocabulary_list_screen_49afe1a0),
            AppStrings.get(R.string.learning_vocabulary_service_e5eeaf41)
        ))
    }

    suspend fun fetchCategories(session: AuthSession?): VocabularyCategoryListResult {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_1153670d))
        val response = apiClient.getApiResponse("/api/user-vocabulary-categories", session = validSession)
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_vocabulary_category_screen_ab7265f2),
            AppStrings.get(R.string.learning_vocabulary_service_b54ec247)
        )
        return VocabularyCategoryListResult(
            VocabularyCategory.listFromJson(data.optJSONArray("list")),
            data.optFlexibleInt("uncategorized").coerceAtLeast(0)
        )
    }

    suspend fun fetchDetail(session: AuthSession?, uuid: String): VocabularyDetail {
        // Only the uuid is checked here. The session is handed to the client as given, without the
        // local validity check that the other methods use.
        val normalizedUuid = uuid.requiredUuid()
        return apiClient.getApiResponse("/api/vocabularies/${normalizedUuid.encoded()}", session = session)
            .requireJsonData(AppStrings.get(R.string.learning_vocabulary_detail_screen_abc7da3d), AppStrings.get(R.string.learning_vocabulary_service_4486d167))
            .let(VocabularyDetail::fromJson)
    }

    suspend fun createBatch(session: AuthSession?, entries: List<VocabularyBatchInput>): VocabularyBatchResult {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_6e7a424c))
        // The request body has the shape {"entries":[...]}, with one object per input, in list
        // order.
        val body = JSONObject()
            .put("entries", JSONArray().apply { entries.forEach { put(it.toJson()) } })
        val response = apiClient.postApiResponse("/api/user-vocabularies/batch", body, session = validSession)
        // Codes -1, 0 and 1 are all valid batch outcomes.
        if (response.code !in setOf(-1, 0, 1)) {
            throw ApiException(response.displayMessage.ifBlank { AppStrings.get(R.string.learning_vocabulary_service_ef74c67e) })
        }
        // The code and message are kept in the result. data becomes null when it is not a JSON
        // object.
        return VocabularyBatchResult.fromJson(
            response.code,
            response.displayMessage,
            response.data as? JSONObject
        )
    }

    suspend fun updateEntry(
        session: AuthSession?,
        entry: VocabularyEntry,
        categoryUuids: Set<String>
    ) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_37b94174))
        val uuid = entry.uuid.requiredUuid()
        val body = entry.toSaveBody(categoryUuids)
        // The full entry is sent through PUT, replacing word, segments, status, categories and
        // note together.
        apiClient.putApiResponse("/api/user-vocabularies/${uuid.encoded()}", body, session = validSession)
            .requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_1aae87e6))
    }

    suspend fun updateStatus(session: AuthSession?, uuid: String, status: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_aa7e98b1))
        val normalizedUuid = uuid.requiredUuid()
        // This uses the same PUT path as updateEntry, but the body carries only the normalized
        // status.
        val body = JSONObject().put("status", VocabularyEntry.normalizedStatus(status))
        apiClient.putApiResponse("/api/user-vocabularies/${normalizedUuid.encoded()}", body, session = validSession)
            .requireSuccess(AppStrings.get(R.string.learning_vocabulary_list_screen_1f611700))
    }

    suspend fun deleteEntry(session: AuthSession?, uuid: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_b4af8248))
        val normalizedUuid = uuid.requiredUuid()
        apiClient.deleteApiResponse("/api/user-vocabularies/${normalizedUuid.encoded()}", session = validSession)
            .requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_eddba291))
    }

    suspend fun createCategory(session: AuthSession?, name: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_02a9dd6d))
        val response = apiClient.postApiResponse(
            "/api/user-vocabulary-categories",
            JSONObject().put("name", name.trim().take(12)),
            session = validSession
        )
        // The matches are exact string comparisons against the server message. The limit case is
        // checked first and carries the parsed limit info. Every other failure falls through to
        // requireSuccess.
        if (response.code != 0 && response.displayMessage == "category limit reached") {
            throw VocabularyCategoryLimitException(VocabularyCategoryLimitInfo.fromJson(response.data as? JSONObject))
        }
        if (response.code != 0 && response.displayMessage == "category exists") {
            throw ApiException(AppStrings.get(R.string.learning_vocabulary_category_screen_719cf017))
        }
        response.requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_ee975c40))
    }

    suspend fun updateCategory(session: AuthSession?, uuid: String, name: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_fd76d7e9))
        val normalizedUuid = uuid.requiredUuid()
        val response = apiClient.putApiResponse(
            "/api/user-vocabulary-categories/${normalizedUuid.encoded()}",
            JSONObject().put("name", name.trim().take(12)),
            session = validSession
        )
        // Only the duplicate-name case gets special handling here; there is no limit check on
        // rename.
        if (response.code != 0 && response.displayMessage == "category exists") {
            throw ApiException(AppStrings.get(R.string.learning_vocabulary_category_screen_719cf017))
        }
        response.requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_2fe33be6))
    }

    suspend fun migrateCategory(session: AuthSession?, uuid: String, targetUuid: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_e8072f80))
        val normalizedUuid = uuid.requiredUuid()
        val normalizedTargetUuid = targetUuid.requiredUuid()
        val response = apiClient.postApiResponse(
            "/api/user-vocabulary-categories/${normalizedUuid.encoded()}/migrate",
            JSONObject().put("targetUuid", normalizedTargetUuid.trim()),
            session = validSession
        )
        response.requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_9b56dcdf))
    }

    suspend fun deleteCategory(session: AuthSession?, uuid: String) {
        val validSession = session.requireValidSession(AppStrings.get(R.string.learning_vocabulary_service_30f8d682))
        val normalizedUuid = uuid.requiredUuid()
        apiClient.deleteApiResponse("/api/user-vocabulary-categories/${normalizedUuid.encoded()}", session = validSession)
            .requireSuccess(AppStrings.get(R.string.learning_vocabulary_service_978579fd))
    }

    /**
     * Blank category uuids are dropped, the word is trimmed, and the note is trimmed and cut to 50
     * characters.
     */
    private fun VocabularyEntry.toSaveBody(categoryUuids: Set<String>): JSONObject =
        JSONObject()
            .put("word", word.trim())
            .put("segments", JSONArray().apply { segments.forEach { put(it.toJson()) } })
            .put("status", VocabularyEntry.normalizedStatus(status))
            .put("categories", JSONArray().apply { categoryUuids.filter { it.isNotBlank() }.forEach { put(it) } })
            .put("note", note.trim().take(50))

    /**
     * A null or invalid session throws with the message the caller passes in, so each action
     * reports its own text.
     */
    private fun AuthSession?.requireValidSession(message: String): AuthSession =
        takeIf { it?.isValid == true } ?: throw ApiException(message)

    /**
     * This only rejects blank input and returns the receiver unchanged. Trimming happens later in
     * encoded().
     */
    private fun String.requiredUuid(): String =
        ifBlank { throw ApiException(AppStrings.get(R.string.learning_vocabulary_service_52cf08e5)) }

    /**
     * URLEncoder uses form encoding, which turns spaces into "+". Those are rewritten to %20,
     * while a literal "+" was already encoded as %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    private fun String.encoded(): String =
        URLEncoder.encode(trim(), Charsets.UTF_8.name()).replace("+", "%20")

}
