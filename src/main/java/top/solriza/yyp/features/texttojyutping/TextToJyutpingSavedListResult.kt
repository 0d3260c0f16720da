/*
 * Builds one page of saved items from a response object: the "list" array goes through the item
 * list parser, and "hasNext" tells whether another page follows.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class TextToJyutpingSavedListResult(
    val items: List<TextToJyutpingSavedItem>,
    val hasNext: Boolean
) {
    companion object {
        internal fun fromJson(json: JSONObject): TextToJyutpingSavedListResult {
            return TextToJyutpingSavedListResult(
                items = TextToJyutpingSavedItem.listFromJson(json.optJSONArray("list")),
                hasNext = json.optFlexibleBoolean("hasNext")
            )
        }
    }
}
