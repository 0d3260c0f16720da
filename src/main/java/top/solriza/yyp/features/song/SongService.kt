package top.solriza.yyp.features.song

import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiResponse
import top.solriza.yyp.core.network.getApiDefaultNetworkErrorMessage
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

/**
 * The song pages' backend calls: search and its suggestions (guests allowed), a song's lyrics and
 * favourite state, the spoken audio of a lyric line, and the user's song requests. Everything but
 * the search needs a signed-in session and is refused locally without one.
 */
class SongService(
    private val apiClient: ApiClient = ApiClient(),
) {
    /**
     * The search page's hot singers and new songs. It never throws: the page shows the built-in
     * suggestions when the request fails or answers nothing usable.
     */
    suspend fun fetchSearchConfig(): SongSearchConfig {
        return try {
            val response = apiClient.getApiResponse(SearchConfigPath, allowGuest = true)
            SongSearchConfig.fromRemoteJson(response.data.takeIf { response.code == 0 } as? JSONObject)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            SongSearchConfig.Default
        }
    }

    suspend fun searchSongs(
        session: AuthSession?,
        keyword: String,
        page: Int,
        pageSize: Int,
        name: String,
        singer: String,
    ): SongSearchResult {
        // Blank name and singer filters are left out of the query.
        val query = listOf(
            "keyword" to keyword.trim(),
            "page" to page.coerceAtLeast(1).toString(),
            "pageSize" to pageSize.coerceAtLeast(1).toString(),
            "name" to name.trim(),
            "singer" to singer.trim(),
        ).filter { (_, value) -> value.isNotEmpty() }
            .joinToString("&") { (key, value) -> "$key=${encode(value)}" }
        // Guests search too (guest/guest headers); the answer's isGuest then caps the paging.
        val data = apiClient.getApiResponse("/api/songs/search?$query", session = session, allowGuest = true)
            .requireData()
        return SongSearchResult.fromJson(data)
    }

    suspend fun fetchDetail(session: AuthSession?, uuid: String): SongDetail {
        val validSession = requireSession(session)
        val data = apiClient.getApiResponse("/api/songs/detail/${encode(uuid.trim())}", session = validSession)
            .requireData()
        return SongDetail.fromJson(data)
    }

    suspend fun fetchFavoriteState(session: AuthSession, songUuid: String): SongFavoriteState {
        val response = apiClient.getApiResponse(
            "/api/favorites/song/${encode(songUuid.trim())}",
            session = requireSession(session),
        )
        response.requireSuccess(getApiDefaultNetworkErrorMessage())
        // No data, or no id in it, means the song is not a favourite.
        return SongFavoriteState(favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0)
    }

    /**
     * Adds the song to the favourites. The answer's id may be missing; the caller then asks
     * [fetchFavoriteState] again.
     */
    suspend fun addFavorite(session: AuthSession, songUuid: String): SongFavoriteState {
        val body = JSONObject()
            .put("bid", songUuid.trim())
            .put("category", FavoriteCategory)
        val response = apiClient.postApiResponse("/api/favorites", body, session = requireSession(session))
        response.requireSuccess(getApiDefaultNetworkErrorMessage())
        return SongFavoriteState(favoriteId = (response.data as? JSONObject)?.optFlexibleInt("id") ?: 0)
    }

    suspend fun deleteFavorite(session: AuthSession, favoriteId: Int) {
        apiClient.deleteApiResponse("/api/favorites/$favoriteId", session = requireSession(session))
            .requireSuccess(getApiDefaultNetworkErrorMessage())
    }

    /**
     * The URL of a lyric line spoken by synthetic speech. The server makes the audio as a task: a
     * task still running is asked after again once a second, for up to [SpeechPollAttempts] times.
     */
    suspend fun syntheticSpeechAudioUrl(session: AuthSession?, request: SongSyntheticSpeechRequest): String {
        val validSession = requireSession(session)
        var result = SongSyntheticSpeechResult.fromJson(
            apiClient.postApiResponse(SyntheticSpeechPath, request.toJson(), session = validSession).requireData(),
            request.localCacheKey,
        )
        var attempts = 0
        while (result.isPending && result.taskId.isNotBlank() && attempts < SpeechPollAttempts) {
            attempts += 1
            delay(1_000)
            result = SongSyntheticSpeechResult.fromJson(
                apiClient.getApiResponse("$SyntheticSpeechPath/${encode(result.taskId)}", session = validSession)
                    .requireData(),
                request.localCacheKey,
            )
        }
        // A failed task, one that never finished, or a success without a URL all end here.
        if (!result.isSuccess) {
            throw ApiException(AppStrings.get(R.string.media_3f22fbc50c8c))
        }
        return result.audioUrl
    }

    internal suspend fun fetchFeedbackList(session: AuthSession?, page: Int, pageSize: Int): SongFeedbackListResult {
        val validSession = requireSession(session)
        val path = "/api/feedbacks?page=${page.coerceAtLeast(1)}&pageSize=${pageSize.coerceAtLeast(1)}"
        return SongFeedbackListResult.fromJson(apiClient.getApiResponse(path, session = validSession).requireData())
    }

    internal suspend fun fetchFeedbackDetail(session: AuthSession?, uuid: String): SongFeedbackDetail {
        val validSession = requireSession(session)
        val data = apiClient.getApiResponse("/api/feedbacks/${encode(uuid.trim())}", session = validSession)
            .requireData()
        return SongFeedbackDetail.fromJson(data)
    }

    /**
     * Sends a song request. A request for a song already asked for is not stored twice: the server
     * answers with the existing request's uuid and duplicated = true.
     */
    suspend fun submitFeedback(session: AuthSession, songName: String, singer: String): SongFeedbackSubmitResult {
        val body = JSONObject()
            .put("songName", songName.trim())
            .put("singer", singer.trim())
        val data = apiClient.postApiResponse("/api/feedbacks", body, session = requireSession(session))
            .requireData()
        return SongFeedbackSubmitResult(
            status = if (data.optFlexibleBoolean("duplicated")) {
                SongFeedbackSubmitStatus.Duplicated
            } else {
                SongFeedbackSubmitStatus.Created
            },
            uuid = data.optFlexibleString("uuid"),
        )
    }

    private fun requireSession(session: AuthSession?): AuthSession =
        session?.takeIf { it.isValid } ?: throw ApiException(AppStrings.get(R.string.shell_69dde36e0638))

    private fun ApiResponse.requireData(): JSONObject =
        requireJsonData(getApiDefaultNetworkErrorMessage(), AppStrings.get(R.string.shell_cf77a00e54c8))

    // Form encoding writes spaces as "+", which a path or query value needs as %20.
    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

    private companion object {
        // Read like the home page's home_page_entry key.
        const val SearchConfigPath = "/api/common-data/key/song_search_config"
        const val SyntheticSpeechPath = "/api/songs/synthetic-speech"
        const val FavoriteCategory = "song"
        const val SpeechPollAttempts = 15
    }
}
