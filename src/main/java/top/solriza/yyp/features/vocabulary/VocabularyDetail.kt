/*
 * Holds one vocabulary list's uuid, name and entries. fromJson reads uuid and name through
 * optFlexibleString and builds the entries from the "item" array. A missing array gives an empty
 * list.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyDetail(
    val uuid: String,
    val name: String,
    val items: List<VocabularyDetailItem>,
) {
    companion object {
        internal fun fromJson(json: JSONObject): VocabularyDetail = VocabularyDetail(
            uuid = json.optFlexibleString("uuid"),
            name = json.optFlexibleString("name"),
            items = VocabularyDetailItem.listFromJson(json.optJSONArray("item")),
        )
    }
}
