/*
 * Parses a JSON object into audio content tags and speech-rate options, dropping tags with blank
 * labels and speech rates whose value or label is blank.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioContentTagResult(
    val tags: List<AudioContentTag>,
    val speechRates: List<AudioContentSpeechRate>
) {
    companion object {
        fun fromJson(json: JSONObject): AudioContentTagResult {
            // Entries are filtered after mapping, so the blank checks run on the parsed fields.
            return AudioContentTagResult(
                tags = json.optJSONArray("list").toJsonObjectList().map(AudioContentTag.Companion::fromJson).filter { it.label.isNotBlank() },
                speechRates = json.optJSONArray("speechRates").toJsonObjectList()
                    .map(AudioContentSpeechRate.Companion::fromJson)
                    .filter { it.value.isNotBlank() && it.label.isNotBlank() }
            )
        }
    }
}
