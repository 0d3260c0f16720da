/*
 * Builds one page of the crat word list from a server JSON object, handing each word, the access
 * policy and the prebuilt TTS settings to their own parsers.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt

data class CratWordListResult(
    val page: Int,
    val pageSize: Int,
    val total: Int,
    val hasNext: Boolean,
    val items: List<CratWordItem>,
    val access: CratAccessPolicy,
    val ttsPrebuilt: CratTtsPrebuiltConfig
) {
    companion object {
        /**
         * Page and page size are raised to at least 1 and total to at least 0, so a page of 0 or a
         * size of -5 becomes 1.
         */
        fun fromJson(json: JSONObject): CratWordListResult = CratWordListResult(
            page = json.optFlexibleInt("page", 1).coerceAtLeast(1),
            pageSize = json.optFlexibleInt("pageSize", 100).coerceAtLeast(1),
            total = json.optFlexibleInt("total").coerceAtLeast(0),
            hasNext = json.optFlexibleBoolean("hasNext"),
            items = json.optJSONArray("list").toJsonObjectList().map {
                CratWordItem.fromJson(it)
            },
            access = CratAccessPolicy.fromJson(json.optJSONObject("access")),
            ttsPrebuilt = CratTtsPrebuiltConfig.fromJson(json.optJSONObject("ttsPrebuilt"))
        )
    }
}
