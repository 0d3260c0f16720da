/*
 * Builds a sample result from a JSON response by turning each row of "list" into an item, and
 * keeps the response's count as given. The mode decides which row field supplies the text.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CratSampleResult(
    val count: Int,
    val items: List<CratSampleItem>
) {
    val texts: List<String>
        get() = items.map { it.text }

    companion object {
        fun fromJson(json: JSONObject, mode: CratSampleMode): CratSampleResult {
            val textField = if (mode == CratSampleMode.Char) "hanzi" else "textTrad"
            // Rows with blank text are skipped, so items can be shorter than the list, and the
            // index passed in is the row's position before skipping.
            val items = json.optJSONArray("list").toJsonObjectList().mapIndexedNotNull { index, row ->
                val rawText = row.optFlexibleString(textField)
                if (rawText.isBlank()) {
                    return@mapIndexedNotNull null
                }
                // Example in Word mode: a row with index 0 at position 2 and text "好" gets the id
                // "word-3-好".
                CratSampleItem(
                    // Uses the server index when positive, otherwise the 1-based list position
                    id = "${mode.name.lowercase()}-${row.optFlexibleInt("index").takeIf { it > 0 } ?: index + 1}-$rawText",
                    text = rawText,
                    pronunciations = row.optJSONArray("pronunciations").toJsonObjectList().map(CratPronunciation::fromJson)
                )
            }
            // count comes straight from the response and is not checked against items.size.
            return CratSampleResult(
                count = json.optFlexibleInt("count"),
                items = items
            )
        }
    }
}
