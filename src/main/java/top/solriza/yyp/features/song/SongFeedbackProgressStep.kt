/*
 * Holds one progress step's text and description, which fromJson reads from the JSON keys of the
 * same names.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

internal data class SongFeedbackProgressStep(
    val text: String,
    val desc: String,
) {
    companion object {
        fun fromJson(json: JSONObject): SongFeedbackProgressStep = SongFeedbackProgressStep(
            text = json.optFlexibleString("text"),
            desc = json.optFlexibleString("desc"),
        )
    }
}
