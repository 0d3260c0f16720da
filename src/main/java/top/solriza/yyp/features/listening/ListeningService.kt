package top.solriza.yyp.features.listening

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.features.crat.toJsonObjectList

/**
 * The signed-in user's listening playlists (听单) and their items, under /api/listening-playlists.
 * Every call needs the session: playlists belong to one user.
 */
class ListeningService(private val apiClient: ApiClient = ApiClient()) {

    /**
     * All playlists of the user. With a target, each playlist also says whether it already holds
     * that target (containsTarget), which the picker shows.
     */
    suspend fun fetchPlaylists(session: AuthSession, target: ListeningTarget? = null): List<ListeningPlaylist> {
        val query = target?.let {
            "?targetUid=${it.targetUid.encoded()}&targetUuid=${it.targetUuid.encoded()}" +
                "&trackVariant=${it.trackVariant.wireValue.encoded()}"
        }.orEmpty()
        val data = apiClient.getApiResponse("/api/listening-playlists$query", session = session)
            .requireJsonData(
                AppStrings.get(R.string.media_8a5e82cdc71a),
                AppStrings.get(R.string.media_8a5e82cdc71a)
            )
        // Entries without a uuid cannot be opened or changed, so they are left out.
        return data.optJSONArray("list").toJsonObjectList()
            .map(ListeningPlaylist::fromJson)
            .filter { it.uuid.isNotBlank() }
    }

    suspend fun fetchPlaylist(session: AuthSession, playlistUuid: String): ListeningPlaylistDetail {
        val data = apiClient.getApiResponse("/api/listening-playlists/${playlistUuid.encoded()}", session = session)
            .requireJsonData(
                AppStrings.get(R.string.media_8a5e82cdc71a),
                AppStrings.get(R.string.media_8a5e82cdc71a)
            )
        return ListeningPlaylistDetail.fromJson(data)
    }

    suspend fun createPlaylist(session: AuthSession, name: String, description: String): ListeningPlaylist {
        val body = JSONObject().put("name", name.trim()).put("description", description.trim())
        val data = apiClient.postApiResponse("/api/listening-playlists", body, session = session)
            .requireJsonData(
                AppStrings.get(R.string.listening_create_failed),
                AppStrings.get(R.string.listening_create_failed)
            )
        return ListeningPlaylist.fromJson(data)
    }

    suspend fun updatePlaylist(
        session: AuthSession,
        playlistUuid: String,
        name: String,
        description: String
    ): ListeningPlaylist {
        val body = JSONObject().put("name", name.trim()).put("description", description.trim())
        val data = apiClient.putApiResponse("/api/listening-playlists/${playlistUuid.encoded()}", body, session = session)
            .requireJsonData(
                AppStrings.get(R.string.media_7377162418fc),
                AppStrings.get(R.string.media_7377162418fc)
            )
        return ListeningPlaylist.fromJson(data)
    }

    suspend fun deletePlaylist(session: AuthSession, playlistUuid: String) {
        apiClient.deleteApiResponse("/api/listening-playlists/${playlistUuid.encoded()}", session = session)
            .requireSuccess(AppStrings.get(R.string.media_5796a3be6c56))
    }

    /** Adding a target the playlist already holds is no error: the answer says alreadyExists. */
    internal suspend fun addItem(session: AuthSession, playlistUuid: String, target: ListeningTarget): ListeningItemMutation {
        val data = apiClient.postApiResponse(
            "/api/listening-playlists/${playlistUuid.encoded()}/items",
            target.json(),
            session = session
        ).requireJsonData(
            AppStrings.get(R.string.listening_add_failed),
            AppStrings.get(R.string.listening_add_failed)
        )
        return ListeningItemMutation.fromJson(data)
    }

    suspend fun deleteItem(session: AuthSession, playlistUuid: String, itemUuid: String) {
        apiClient.deleteApiResponse(
            "/api/listening-playlists/${playlistUuid.encoded()}/items/${itemUuid.encoded()}",
            session = session
        ).requireSuccess(AppStrings.get(R.string.media_9d68b2ff38ca))
    }

    /** Sends the whole new order; items left out keep their place after the listed ones. */
    suspend fun reorderItems(session: AuthSession, playlistUuid: String, itemIds: List<String>) {
        val body = JSONObject().put("itemIds", JSONArray(itemIds))
        apiClient.putApiResponse(
            "/api/listening-playlists/${playlistUuid.encoded()}/items/order",
            body,
            session = session
        ).requireSuccess(AppStrings.get(R.string.media_997a07fb4bbd))
    }

    // URL-encodes with spaces as %20 instead of '+'.
    private fun String.encoded(): String =
        URLEncoder.encode(trim(), Charsets.UTF_8.name()).replace("+", "%20")
}
