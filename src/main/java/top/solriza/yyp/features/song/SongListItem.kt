/*
 * Holds one song entry read from a JSON object and builds its display title. fromJson accepts two
 * key spellings for both the id and the lyric, and getDisplayTitle joins name and singer.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

/** 功能：定义歌曲列表项数据。 */
data class SongListItem(
    val uuid: String,
    val name: String,
    val singer: String,
    val recommendLyric: String
) {
    fun getDisplayTitle(): String {
        return when {
            // For example, name "A" with singer "B" gives "A-B", and name "A" alone gives "A".
            // Only when both are blank does the title come from the string resource.
            name.isBlank() && singer.isBlank() -> AppStrings.get(R.string.media_17cdb98f3e5a)
            singer.isBlank() -> name
            name.isBlank() -> singer
            else -> "$name-$singer"
        }
    }

    companion object {
        fun fromJson(json: JSONObject): SongListItem {
            // Reads "id" first and falls back to "uuid" only when that result is blank. The lyric
            // below uses the same fallback rule.
            val uuid = json.optFlexibleString("id")
                .ifBlank { json.optFlexibleString("uuid") }
            val name = json.optFlexibleString("name")
            val singer = json.optFlexibleString("singer")
            val recommendLyric = json.optFlexibleString("recommendLyric")
                .ifBlank { json.optFlexibleString("recommendLyrics") }
            return SongListItem(uuid = uuid, name = name, singer = singer, recommendLyric = recommendLyric)
        }
    }
}
