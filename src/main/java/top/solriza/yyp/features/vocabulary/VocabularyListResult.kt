/*
 * Parses one page of the vocabulary list response into entries, a paging flag and the access
 * policy.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class VocabularyListResult(
    val items: List<VocabularyEntry>,
    val hasNext: Boolean,
    val access: VocabularyAccessPolicy
) {
    companion object {
        /**
         * "access" is required, because getJSONObject throws JSONException when it is missing,
         * while a missing "list" reaches listFromJson as null.
         */
        internal fun fromJson(json: JSONObject): VocabularyListResult =
            VocabularyListResult(
                items = VocabularyEntry.listFromJson(json.optJSONArray("list")),
                hasNext = json.optFlexibleBoolean("hasNext"),
                access = VocabularyAccessPolicy.fromJson(json.getJSONObject("access"))
            )
    }
}
