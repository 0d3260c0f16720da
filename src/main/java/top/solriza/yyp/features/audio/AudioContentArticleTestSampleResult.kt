/*
 * Parses an article test sample from JSON into a list of audio content items, with the written
 * item first, the spoken item second and any others after them. fromJson first reads the "list"
 * array. If that array gives no items, it falls back to the separate "written" and "spoken"
 * objects. orderItems then arranges the result, using isWritten and isSpoken to pick the two lead
 * items.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject

import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioContentArticleTestSampleResult(
    val items: List<AudioContentDetail>,
) {
    companion object {
        fun fromJson(json: JSONObject): AudioContentArticleTestSampleResult {
            val parsedItems = json.optJSONArray("list").toJsonObjectList().map(AudioContentDetail::fromJson)
            // The fallback runs only when "list" gives no items. listOfNotNull drops whichever of
            // "written" or "spoken" is missing, so the result may hold zero, one or two items.
            val normalized =
                if (parsedItems.isNotEmpty()) {
                    parsedItems
                } else {
                    listOfNotNull(
                        json.optJSONObject("written")?.let(AudioContentDetail::fromJson),
                        json.optJSONObject("spoken")?.let(AudioContentDetail::fromJson),
                    )
                }
            return AudioContentArticleTestSampleResult(items = orderItems(normalized))
        }

        /**
         * Example: for input [other, spoken, written], the output is [written, spoken, other]. If
         * several items match, only the first match leads.
         */
        private fun orderItems(items: List<AudioContentDetail>): List<AudioContentDetail> {
            val writtenItem = items.firstOrNull(::isWritten)
            val spokenItem = items.firstOrNull(::isSpoken)
            return buildList {
                writtenItem?.let(::add)
                // If one item counts as both written and spoken, it shares writtenItem's uuid and
                // is added only once.
                spokenItem?.takeIf { it.uuid != writtenItem?.uuid }?.let(::add)
                // Any later item with the same uuid as a lead item is also dropped. This is how
                // the lead items avoid being added twice.
                items
                    .filterNot { it.uuid == writtenItem?.uuid || it.uuid == spokenItem?.uuid }
                    .forEach(::add)
            }
        }

        private fun isWritten(item: AudioContentDetail): Boolean {
            // Any one of the three tests is enough. mode is lowercased before the check, but
            // modeLabel is compared as it stands.
            return item.category == AudioContentConstants.CratWrittenCategory ||
                item.mode.lowercase().contains("written") ||
                item.modeLabel.contains("书面")
        }

        private fun isSpoken(item: AudioContentDetail): Boolean {
            return item.category == AudioContentConstants.CratSpokenCategory ||
                item.mode.lowercase().contains("spoken") ||
                item.modeLabel.contains("口语")
        }
    }
}
