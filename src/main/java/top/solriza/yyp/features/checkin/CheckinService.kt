/*
 * Wraps the check-in, favorite and like HTTP endpoints. Each suspend method normalizes its
 * arguments, builds a path and query through the private queryString and encode helpers, and calls
 * ApiClient. It then either parses the JSON data into a model with fromJson or only checks success
 * with requireSuccess. Detail results go into an in-memory cache only while the prewarm debug
 * option is on: fetchDetail writes through the companion's cacheDetail and cachedDetail reads
 * back, keyed by session, uuid, access token and content-script mode. toggleFavorite falls back to
 * fetchFavoriteState when an add response carries no id.
 */
package top.solriza.yyp.features.checkin

import java.net.URLEncoder
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.settings.ContentScriptSettings

class CheckinService(
    private val apiClient: ApiClient = ApiClient()
) {
    /**
     * Returns null without touching the cache while prewarm is off, so entries stored earlier are
     * not served then. Otherwise it is a plain synchronous lookup with no network call.
     */
    fun cachedDetail(
        session: AuthSession?,
        uuid: String,
        accessToken: String = "",
        contentScriptMode: ContentScriptMode = ContentScriptSettings.current()
    ): CheckinDetail? {
        if (!CheckinDebugOptions.isDetailPrewarmEnabled()) return null
        return CheckinDetailMemoryCache.get(session, uuid, accessToken, contentScriptMode)
    }

    suspend fun fetchHistory(
        session: AuthSession?,
        page: Int,
        pageSize: Int = 20,
        filter: CheckinHistoryFilter,
        sort: CheckinHistorySort
    ): CheckinHistoryListResult {
        // Page is raised to at least 1 and pageSize is clamped to 1..50, so page 0 with pageSize
        // 80 is sent as page=1&pageSize=50. If an apiValue renders blank, queryString drops it.
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 50).toString(),
                "filter" to filter.apiValue.toString(),
                "sort" to sort.apiValue.toString()
            )
        )
        val response = apiClient.getApiResponse(
            path = "/api/checkins?$query",
            session = session,
            allowGuest = true
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_0c8cc3358cca),
            missingFallback = AppStrings.get(R.string.media_d8e43682b33d)
        )
        return CheckinHistoryListResult.fromJson(data)
    }

    suspend fun fetchCalendarMonth(
        session: AuthSession?,
        year: Int,
        month: Int
    ): CheckinCalendarMonth {
        // Values are clamped, not rolled over: month 13 is sent as 12 of the same year, and any
        // year before 2020 becomes 2020.
        val normalizedMonth = month.coerceIn(1, 12)
        val query = queryString(
            linkedMapOf(
                "year" to year.coerceAtLeast(2020).toString(),
                "month" to normalizedMonth.toString()
            )
        )
        val response = apiClient.getApiResponse(
            path = "/api/checkin-calendar?$query",
            session = session,
            allowGuest = true
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_c263e5c67bf3),
            missingFallback = AppStrings.get(R.string.media_4784ed3ebf54)
        )
        return CheckinCalendarMonth.fromJson(data)
    }

    suspend fun fetchMyCheckins(
        session: AuthSession?,
        page: Int,
        pageSize: Int = 15
    ): CheckinPersonalRecordListResult {
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 50).toString()
            )
        )
        // Unlike the other list calls, this one does not pass allowGuest, so it uses ApiClient's
        // default for that parameter.
        val response = apiClient.getApiResponse(
            path = "/api/user-checkins/getMyCheckins?$query",
            session = session
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_529aa8beb50e),
            missingFallback = AppStrings.get(R.string.media_ac58ab61621f)
        )
        return CheckinPersonalRecordListResult.fromJson(data)
    }

    suspend fun fetchDetail(
        session: AuthSession?,
        uuid: String,
        accessToken: String = "",
        contentScriptMode: ContentScriptMode = ContentScriptSettings.current()
    ): CheckinDetail {
        // A blank or whitespace-only uuid becomes "1". This normalized value is used both as the
        // path segment and as the cache key below.
        val normalizedUuid = uuid.trim().ifBlank { "1" }
        // A blank access token is filtered out by queryString, which leaves the query empty, so no
        // "?" is appended.
        val query = queryString(linkedMapOf("accessToken" to accessToken))
        val path = buildString {
            append("/api/checkins/detail/")
            append(encode(normalizedUuid))
            if (query.isNotBlank()) {
                append("?")
                append(query)
            }
        }
        // The content-script mode travels as a header and is also part of the cache key, so
        // details fetched under different modes are cached separately.
        val response = apiClient.getApiResponse(
            path = path,
            session = session,
            allowGuest = true,
            headers = mapOf(
                "X-Content-Script" to contentScriptMode.apiHeaderValue
            )
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_82528ad57f07),
            missingFallback = AppStrings.get(R.string.media_8e4d60e02ae1)
        )
        val detail = CheckinDetail.fromJson(data)
        // Cached under the normalized uuid. The caller's accessToken and mode are kept unchanged
        // in the key.
        if (CheckinDebugOptions.isDetailPrewarmEnabled()) {
            cacheDetail(session, normalizedUuid, accessToken, detail, contentScriptMode)
        }
        return detail
    }

    suspend fun fetchUserSubmissions(
        session: AuthSession?,
        checkinId: String,
        page: Int,
        pageSize: Int = 10
    ): CheckinUserSubmissionListResult {
        // A blank id throws before any request is made. pageSize is capped at 30 here rather than
        // 50.
        val normalizedId = checkinId.trim()
        if (normalizedId.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.media_7cb2ffa520b8))
        }
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 30).toString(),
                "checkinId" to normalizedId
            )
        )
        val response = apiClient.getApiResponse(
            path = "/api/user-checkins?$query",
            session = session,
            allowGuest = true
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_d66f7900bfd4),
            missingFallback = AppStrings.get(R.string.media_28d2a3fc815d)
        )
        return CheckinUserSubmissionListResult.fromJson(data)
    }

    suspend fun deleteSubmission(
        session: AuthSession?,
        uuid: String
    ) {
        // A blank uuid throws before the DELETE is sent. The uuid is encoded because it forms a
        // path segment.
        val normalizedUuid = uuid.trim()
        if (normalizedUuid.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.media_da6d7daabd93))
        }
        val response = apiClient.deleteApiResponse(
            path = "/api/user-checkins/${encode(normalizedUuid)}",
            session = session
        )
        response.requireSuccess(AppStrings.get(R.string.media_1e9d29a8ed15))
    }

    suspend fun fetchFavoriteState(
        session: AuthSession?,
        checkinId: String
    ): CheckinFavoriteState {
        val normalizedId = checkinId.trim()
        // A blank id yields the default state without a network call.
        if (normalizedId.isEmpty()) return CheckinFavoriteState()
        val response = apiClient.getApiResponse(
            path = "/api/favorites/checkin/${encode(normalizedId)}",
            session = session
        )
        response.requireSuccess(AppStrings.get(R.string.media_953b72b3e963))
        // If data is not a JSON object or has no usable "id", favoriteId falls back to 0.
        val data = response.data as? JSONObject
        return CheckinFavoriteState(
            favoriteId = data?.optFlexibleInt("id") ?: 0
        )
    }

    suspend fun toggleFavorite(
        session: AuthSession?,
        checkinId: String,
        currentState: CheckinFavoriteState
    ): CheckinFavoriteState {
        // Removal is addressed by favoriteId, not by checkin id, so currentState must come from an
        // earlier fetch or toggle. On success the default state is returned.
        if (currentState.isFavorite) {
            val response = apiClient.deleteApiResponse(
                path = "/api/favorites/${currentState.favoriteId}",
                session = session
            )
            response.requireSuccess(AppStrings.get(R.string.media_88039229d95a))
            return CheckinFavoriteState()
        }

        // The checkin id is sent trimmed as "bid", tagged with category "checkin".
        val body = JSONObject()
            .put("bid", checkinId.trim())
            .put("category", "checkin")
        val response = apiClient.postApiResponse(
            path = "/api/favorites",
            body = body,
            session = session
        )
        response.requireSuccess(AppStrings.get(R.string.media_ae6027e088a6))
        val responseState = CheckinFavoriteState(
            favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0
        )
        if (responseState.isFavorite) return responseState
        // The response carried no favorite id; look the state up again.
        return fetchFavoriteState(session, checkinId).also { state ->
            if (!state.isFavorite) {
                // After a successful add, the caller never receives a non-favorite state: either
                // the re-lookup confirms it or this throws.
                throw ApiException(AppStrings.get(R.string.media_b6b6b6fe464f))
            }
        }
    }

    suspend fun updateLike(
        session: AuthSession?,
        mutation: CheckinLikeMutation
    ) {
        // The same isAdding() check picks POST with a JSON body or DELETE keyed by submissionUuid.
        // It also picks which error message requireSuccess uses below.
        val response = if (mutation.isAdding()) {
            val body = JSONObject()
                .put("userCheckinId", mutation.submissionUuid)
                .put("toOpenid", mutation.toOpenid)
            apiClient.postApiResponse(
                path = "/api/likes",
                body = body,
                session = session
            )
        } else {
            apiClient.deleteApiResponse(
                path = "/api/likes/${encode(mutation.submissionUuid)}",
                session = session
            )
        }
        response.requireSuccess(
            AppStrings.get(if (mutation.isAdding()) R.string.media_1d0a22081df8 else R.string.media_67e5a4e607bd)
        )
    }

    /**
     * Returns the session only when it is non-null and isValid; otherwise it throws an
     * ApiException carrying the caller's message. Nothing in this class calls it.
     */
    internal fun requireSession(session: AuthSession?, message: String): AuthSession {
        return session?.takeIf { it.isValid } ?: throw ApiException(message)
    }

    // Parameters with blank values are left out of the query.
    private fun queryString(parameters: Map<String, String>): String {
        // linkedMapOf keeps insertion order, so parameters appear as the caller listed them.
        // Values are trimmed both for the blank test and before encoding. For example, page "2"
        // and filter " " give "page=2".
        return parameters
            .filterValues { it.trim().isNotEmpty() }
            .entries
            .joinToString("&") { (key, value) ->
                "${encode(key)}=${encode(value.trim())}"
            }
    }

    // URL-encodes with spaces as %20 instead of '+'.
    private fun encode(value: String): String {
        // URLEncoder performs form encoding, where a literal '+' is already escaped to %2B. The
        // replace therefore only rewrites encoded spaces: "a b+c" becomes "a%20b%2Bc". The value
        // is trimmed first.
        return URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
    }

    companion object {
        /**
         * Does not check the prewarm flag itself; fetchDetail guards its call. It stores the
         * detail under the requested uuid. When the returned detail has a different non-blank
         * uuid, it stores it under that one too, so a later lookup by either id hits.
         */
        fun cacheDetail(
            session: AuthSession?,
            uuid: String,
            accessToken: String = "",
            detail: CheckinDetail,
            contentScriptMode: ContentScriptMode = ContentScriptSettings.current()
        ) {
            CheckinDetailMemoryCache.put(session, uuid, accessToken, detail, contentScriptMode)
            if (detail.uuid.isNotBlank() && detail.uuid != uuid) {
                CheckinDetailMemoryCache.put(session, detail.uuid, accessToken, detail, contentScriptMode)
            }
        }

        /**
         * Drops every cached detail, regardless of session or content-script mode.
         */
        fun clearDetailCache() {
            CheckinDetailMemoryCache.clear()
        }
    }
}
