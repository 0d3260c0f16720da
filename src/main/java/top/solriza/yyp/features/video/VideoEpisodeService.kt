package top.solriza.yyp.features.video

import java.net.URLEncoder
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.optFlexibleInt

/**
 * Video episodes on the backend's media-episode collection (Strapi uid
 * api::media-episode.media-episode, see listening/ListeningTarget), and their favourites under the
 * "video" favourite category.
 */
class VideoEpisodeService(
    private val apiClient: ApiClient = ApiClient()
) {
    /**
     * One page of episodes. Guests are let in: the server answers them the first page with isGuest
     * set, and the list view model asks for a login before paging further.
     */
    suspend fun fetchList(
        session: AuthSession?,
        query: VideoEpisodeListQuery,
        page: Int,
        pageSize: Int
    ): VideoEpisodeListResult {
        val parameters = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 50).toString(),
                "mediaType" to query.mediaType.ifBlank { "video" },
                "tag" to query.tag,
                "tagId" to query.tagId,
                "speechRate" to query.speechRate
            )
        )
        val data = apiClient.getApiResponse(
            path = "/api/media-episodes?$parameters",
            session = session,
            allowGuest = true
        ).requireJsonData(
            AppStrings.get(R.string.media_0bc1b5afb6a0),
            AppStrings.get(R.string.media_0bc1b5afb6a0)
        )
        return VideoEpisodeListResult.fromJson(data)
    }

    /** The tags and speech rates the list can be filtered by. */
    suspend fun fetchTags(
        session: AuthSession?,
        mediaType: String
    ): VideoEpisodeTagResult {
        val parameters = queryString(linkedMapOf("mediaType" to mediaType.ifBlank { "video" }))
        val data = apiClient.getApiResponse(
            path = "/api/media-episodes/tags?$parameters",
            session = session,
            allowGuest = true
        ).requireJsonData(
            AppStrings.get(R.string.media_0bc1b5afb6a0),
            AppStrings.get(R.string.media_0bc1b5afb6a0)
        )
        return VideoEpisodeTagResult.fromJson(data)
    }

    /**
     * The episode with its subtitles and the other episodes of its group. A shared link carries an
     * accessToken, which is sent only when not blank.
     */
    suspend fun fetchDetail(
        session: AuthSession?,
        uuid: String,
        accessToken: String = ""
    ): VideoEpisodeDetail {
        val parameters = queryString(linkedMapOf("accessToken" to accessToken))
        val path = buildString {
            append("/api/media-episodes/detail/")
            append(encode(uuid))
            if (parameters.isNotBlank()) {
                append("?")
                append(parameters)
            }
        }
        val data = apiClient.getApiResponse(
            path = path,
            session = session,
            allowGuest = true
        ).requireJsonData(
            AppStrings.get(R.string.media_e299ecd9c895),
            AppStrings.get(R.string.media_e299ecd9c895)
        )
        return VideoEpisodeDetail.fromJson(data)
    }

    /** Missing or non-object data means the episode is not a favourite. */
    suspend fun fetchFavoriteState(
        session: AuthSession,
        uuid: String
    ): VideoEpisodeFavoriteState {
        val response = apiClient.getApiResponse(
            path = "/api/favorites/video/${encode(uuid)}",
            session = session
        )
        response.requireSuccess(AppStrings.get(R.string.media_ea1e992a1027))
        return VideoEpisodeFavoriteState(
            favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0
        )
    }

    /**
     * Returns the state the answer reports; the caller looks the state up again when it carries no
     * id.
     */
    suspend fun addFavorite(
        session: AuthSession,
        uuid: String
    ): VideoEpisodeFavoriteState {
        val body = JSONObject()
            .put("bid", uuid.trim())
            .put("category", "video")
        val response = apiClient.postApiResponse(
            path = "/api/favorites",
            body = body,
            session = session
        )
        response.requireSuccess(AppStrings.get(R.string.media_ea1e992a1027))
        return VideoEpisodeFavoriteState(
            favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0
        )
    }

    suspend fun deleteFavorite(
        session: AuthSession,
        favoriteId: Int
    ) {
        apiClient.deleteApiResponse(
            path = "/api/favorites/$favoriteId",
            session = session
        ).requireSuccess(AppStrings.get(R.string.media_ea1e992a1027))
    }

    // Parameters with blank values are left out; the map keeps the order they were listed in.
    private fun queryString(parameters: Map<String, String>): String {
        return parameters
            .filterValues { it.trim().isNotEmpty() }
            .entries
            .joinToString("&") { (key, value) -> "${encode(key)}=${encode(value)}" }
    }

    // URL-encodes with spaces as %20 instead of '+'.
    private fun encode(value: String): String {
        return URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
    }
}
