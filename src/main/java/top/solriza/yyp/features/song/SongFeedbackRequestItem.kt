/*
 * Represents one entry in the song feedback request list, parsed from JSON with "subTitle" read as
 * the singer. SongFeedbackListResult builds these and then drops entries that have no uuid.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

internal data class SongFeedbackRequestItem(
    val uuid: String,
    val title: String,
    val singer: String,
    val status: String,
    val time: String,
) {
    /**
     * A blank title or singer falls back to a localized string from AppStrings, using the same
     * resources as SongFeedbackDetail.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_17cdb98f3e5a) }

    val displaySinger: String
        get() = singer.ifBlank { AppStrings.get(R.string.media_d94b546cb6a2) }

    companion object {
        fun fromJson(json: JSONObject): SongFeedbackRequestItem = SongFeedbackRequestItem(
            uuid = json.optFlexibleString("uuid"),
            title = json.optFlexibleString("title"),
            singer = json.optFlexibleString("subTitle"),
            status = json.optFlexibleString("status"),
            time = json.optFlexibleString("time"),
        )
    }
}
