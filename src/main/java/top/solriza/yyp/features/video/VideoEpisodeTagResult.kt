/*
 * Parses the "list" and "speechRates" arrays into tags and speech rates, dropping entries that
 * would have no visible text.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject

data class VideoEpisodeTagResult(
    val tags: List<VideoEpisodeTag>,
    val speechRates: List<VideoEpisodeSpeechRate>
) {
    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeTagResult {
            return VideoEpisodeTagResult(
                tags = json.optJSONArray("list").toJsonObjects()
                    .map(VideoEpisodeTag::fromJson)
                    .filter { it.label.isNotBlank() },
                speechRates = json.optJSONArray("speechRates").toJsonObjects()
                    .map(VideoEpisodeSpeechRate::fromJson)
                    .filter { it.value.isNotBlank() && it.label.isNotBlank() }
            )
        }
    }
}
