/*
 * Holds one page of export records: the kept items parsed from the "list" array and whether the
 * server reports a further page.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class TextToJyutpingExportRecordListResult(
    val items: List<TextToJyutpingExportRecord>,
    val hasNext: Boolean,
) {
    companion object {
        internal fun fromJson(json: JSONObject): TextToJyutpingExportRecordListResult =
            TextToJyutpingExportRecordListResult(
                items = TextToJyutpingExportRecord.listFromJson(json.optJSONArray("list")),
                hasNext = json.optFlexibleBoolean("hasNext"),
            )
    }
}
