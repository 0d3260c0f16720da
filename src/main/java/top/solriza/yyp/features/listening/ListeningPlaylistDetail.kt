/*
 * Builds a playlist detail from JSON by parsing the nested summary and its items, dropping items
 * with a blank uuid and ordering the rest.
 */
package top.solriza.yyp.features.listening

import org.json.JSONObject
import top.solriza.yyp.features.crat.toJsonObjectList

data class ListeningPlaylistDetail(
    val playlist: ListeningPlaylist,
    val items: List<ListeningPlaylistItem>,
) {
    companion object {
        fun fromJson(json: JSONObject): ListeningPlaylistDetail {
            // A missing or non-object playlist field is parsed from an empty JSONObject instead of
            // failing.
            val playlist = ListeningPlaylist.fromJson(json.optJSONObject("playlist") ?: JSONObject())
            // sortedBy is stable, so items with equal sortOrder keep their JSON order.
            val items = json.optJSONArray("items")
                .toJsonObjectList()
                .map(ListeningPlaylistItem::fromJson)
                .filter { it.uuid.isNotBlank() }
                .sortedBy(ListeningPlaylistItem::sortOrder)
            return ListeningPlaylistDetail(playlist, items)
        }
    }
}
