package top.solriza.yyp.features.audio

import java.net.URLEncoder
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.features.crat.toJsonObjectList

/**
 * Audio content backend (daily voice, Cantonese readers, poetry, crat articles): lists, filters,
 * promotions, details and the user's favourites. Paths follow the Strapi collection
 * `api::audio-content.audio-content`.
 */
class AudioContentService(
    private val apiClient: ApiClient = ApiClient()
) {
    /** Lists are open to guests; the server answers guests with the first page only (isGuest). */
    suspend fun fetchList(
        session: AuthSession?,
        query: AudioContentListQuery,
        page: Int,
        pageSize: Int
    ): AudioContentListResult {
        val parameters = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceAtLeast(1).toString(),
                "category" to query.category,
                "collection" to query.collection,
                "collectionId" to query.collectionId,
                "tag" to query.tag,
                "tagId" to query.tagId,
                "speechRate" to query.speechRate
            )
        )
        val data = apiClient.getApiResponse(
            path = "/api/audio-contents?$parameters",
            session = session,
            allowGuest = true
        ).requireJsonData(listFailure(), listFailure())
        return AudioContentListResult.fromJson(data)
    }

    suspend fun fetchTags(session: AuthSession?, category: String): AudioContentTagResult {
        val parameters = queryString(linkedMapOf("category" to category))
        val path = if (parameters.isBlank()) "/api/audio-contents/tags" else "/api/audio-contents/tags?$parameters"
        val data = apiClient.getApiResponse(path = path, session = session, allowGuest = true)
            .requireJsonData(listFailure(), listFailure())
        return AudioContentTagResult.fromJson(data)
    }

    /** Only promotions with a title and a path the app can open are kept. A blank key asks nothing. */
    suspend fun fetchListPromotions(session: AuthSession?, positionKey: String): List<AudioContentListPromotion> {
        if (positionKey.isBlank()) return emptyList()
        val data = apiClient.getApiResponse(
            path = "/api/promotions?${queryString(linkedMapOf("position" to positionKey))}",
            session = session,
            allowGuest = true
        ).requireJsonData(listFailure(), listFailure())
        return data.optJSONArray("list").toJsonObjectList()
            .map(AudioContentListPromotion::fromJson)
            .filter { it.isDisplayable }
    }

    /** The item's access token is sent only when there is one; the server decides needVip from it. */
    suspend fun fetchDetail(
        session: AuthSession?,
        uuid: String,
        accessToken: String = ""
    ): AudioContentDetail {
        val normalizedUuid = uuid.trim()
        if (normalizedUuid.isEmpty()) throw ApiException(detailFailure())
        val parameters = queryString(linkedMapOf("accessToken" to accessToken))
        val path = "/api/audio-contents/detail/${encode(normalizedUuid)}" +
            if (parameters.isBlank()) "" else "?$parameters"
        val data = apiClient.getApiResponse(path = path, session = session, allowGuest = true)
            .requireJsonData(detailFailure(), detailFailure())
        return AudioContentDetail.fromJson(data)
    }

    suspend fun fetchFavoriteState(session: AuthSession, uuid: String): AudioContentFavoriteState {
        val normalizedUuid = uuid.trim()
        if (normalizedUuid.isEmpty()) return AudioContentFavoriteState()
        val response = apiClient.getApiResponse(
            path = "/api/favorites/$FavoriteCategory/${encode(normalizedUuid)}",
            session = session
        )
        response.requireSuccess(favoriteFailure())
        // Missing data means not a favourite.
        return AudioContentFavoriteState(favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0)
    }

    /** Removes the favourite by its id, or adds one; an add answered without an id is looked up again. */
    suspend fun toggleFavorite(
        session: AuthSession?,
        uuid: String,
        currentState: AudioContentFavoriteState
    ): AudioContentFavoriteState {
        val validSession = session?.takeIf { it.isValid } ?: throw ApiException(favoriteFailure())
        if (currentState.isFavorite) {
            apiClient.deleteApiResponse(
                path = "/api/favorites/${currentState.favoriteId}",
                session = validSession
            ).requireSuccess(favoriteFailure())
            return AudioContentFavoriteState()
        }
        val response = apiClient.postApiResponse(
            path = "/api/favorites",
            body = JSONObject().put("bid", uuid.trim()).put("category", FavoriteCategory),
            session = validSession
        )
        response.requireSuccess(favoriteFailure())
        val added = AudioContentFavoriteState(favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0)
        if (added.isFavorite) return added
        return fetchFavoriteState(validSession, uuid).also { state ->
            if (!state.isFavorite) throw ApiException(favoriteFailure())
        }
    }

    /** One written and one spoken article for the crat article test. */
    suspend fun fetchArticleTestSample(session: AuthSession): AudioContentArticleTestSampleResult {
        val data = apiClient.getApiResponse(
            path = "/api/audio-contents/article-test-sample",
            session = session
        ).requireJsonData(detailFailure(), detailFailure())
        return AudioContentArticleTestSampleResult.fromJson(data)
    }

    private fun listFailure(): String = AppStrings.get(R.string.media_04df38a9549f)

    private fun detailFailure(): String = AppStrings.get(R.string.media_76cc40e507d1)

    private fun favoriteFailure(): String = AppStrings.get(R.string.media_579e855eaedf)

    // Parameters with blank values are left out; the map keeps the listed order.
    private fun queryString(parameters: Map<String, String>): String =
        parameters
            .filterValues { it.isNotBlank() }
            .entries
            .joinToString("&") { (key, value) -> "${encode(key)}=${encode(value.trim())}" }

    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

    private companion object {
        /** The favourite category shared with the profile's favourites list. */
        const val FavoriteCategory = "audio-content"
    }
}
