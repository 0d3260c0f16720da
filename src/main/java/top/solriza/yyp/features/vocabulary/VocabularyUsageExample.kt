/*
 * Holds one usage example: a Cantonese sentence, its Chinese translation and an audio reference,
 * with the Cantonese parsed into segments once at construction. fromJson prefers "audioUrl" over
 * "audio", and listFromJson drops entries that are not objects or have no content.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyUsageExample(
    val cantonese: String,
    val chinese: String,
    val audio: String
) {
    /**
     * This property is declared in the body, so it is excluded from the data class equals,
     * hashCode and copy parameters, and copy re-parses the text.
     */
    val segments: List<VocabularySegment> = VocabularySegment.parseAnnotatedText(cantonese)
    /**
     * An example with only audio counts as empty, because Cantonese that parses to no segments and
     * a blank translation both count as no content.
     */
    val hasContent: Boolean
        get() = segments.isNotEmpty() || chinese.isNotBlank()

    companion object {
        internal fun fromJson(json: JSONObject): VocabularyUsageExample {
            return VocabularyUsageExample(
                cantonese = json.optFlexibleString("cantonese"),
                chinese = json.optFlexibleString("chinese"),
                audio = json.optFlexibleString("audioUrl")
                    .ifBlank { json.optFlexibleString("audio") }
            )
        }

        internal fun listFromJson(array: JSONArray?): List<VocabularyUsageExample> {
            return buildList {
                if (array != null) {
                    repeat(array.length()) { index ->
                        array.optJSONObject(index)
                            ?.let { fromJson(it) }
                            ?.takeIf { it.hasContent }
                            ?.let { add(it) }
                    }
                }
            }
        }
    }
}
