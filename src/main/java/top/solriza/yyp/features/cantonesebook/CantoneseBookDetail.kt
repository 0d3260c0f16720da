/*
 * Holds a book's detail parsed from loosely typed JSON, plus values derived for playback. fromJson
 * resolves the id first and passes it to parseParagraphs. parseParagraphs reads content given
 * either as a nested array or as a string holding one, and keeps only sentences with content and
 * paragraphs that still have sentences. Subtitles, duration and playability are recomputed from
 * the stored fields on each access.
 */
package top.solriza.yyp.features.cantonesebook

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.audio.AudioSubtitleCapabilities
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.crat.toJsonObjectList

data class CantoneseBookDetail(
    val uuid: String,
    val title: String,
    val audioUrl: String,
    val sharePic: String,
    val needVip: Boolean,
    val paragraphs: List<CantoneseBookParagraph>,
) {
    /**
     * False when VIP is needed or when the audio URL is empty or only whitespace.
     */
    val isPlayable: Boolean
        get() = !needVip && audioUrl.isNotBlank()

    val mediaParagraphs: List<AudioSubtitleParagraph>
        get() = paragraphs.flatMap { it.sentences.map(CantoneseBookSentence::mediaParagraph) }

    val durationMilliseconds: Int
        get() = mediaParagraphs.maxOfOrNull { it.endMilliseconds }
            ?.coerceAtLeast(0L)
            ?.toInt()
            ?: 0

    val subtitleCapabilities: AudioSubtitleCapabilities
        get() = CantoneseBookSubtitleCapabilities

    companion object {
        fun fromJson(json: JSONObject): CantoneseBookDetail {
            // Uses id when uuid is blank; the result also prefixes every paragraph id.
            val resolvedUuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") }
            return CantoneseBookDetail(
                uuid = resolvedUuid,
                title = json.optFlexibleString("title"),
                audioUrl = flexibleAudioUrl(json),
                sharePic = json.optFlexibleString("sharePic"),
                needVip = json.optFlexibleBoolean("needVip"),
                paragraphs = parseParagraphs(json.opt("content"), resolvedUuid),
            )
        }

        private fun flexibleAudioUrl(json: JSONObject): String {
            val audio = json.opt("audio")
            if (audio is JSONObject) {
                // Inside an audio object, src is preferred and url is the fallback.
                return audio.optFlexibleString("src").ifBlank { audio.optFlexibleString("url") }
            }
            return flexibleString(audio)
        }

        private fun parseParagraphs(raw: Any?, bookUuid: String): List<CantoneseBookParagraph> {
            val outer = when (raw) {
                is JSONArray -> raw
                is String -> runCatching { JSONArray(raw) }.getOrNull()
                else -> null
            } ?: return emptyList()
            return buildList {
                for (paragraphIndex in 0 until outer.length()) {
                    // Non-array entries are dropped, but paragraphIndex still counts them, so
                    // indices and ids match positions in the source array.
                    val paragraph = outer.optJSONArray(paragraphIndex)?.let { inner ->
                        val sentences = buildList {
                            inner.toJsonObjectList().forEachIndexed { sentenceIndex, sentenceJson ->
                                val sentence = CantoneseBookSentence.fromJson(
                                    json = sentenceJson,
                                    bookUuid = bookUuid,
                                    paragraphIndex = paragraphIndex,
                                    sentenceIndex = sentenceIndex,
                                )
                                if (sentence.hasContent) {
                                    add(sentence)
                                }
                            }
                        }
                        // With uuid abc, the entry at position 2 gets id abc-p2; a paragraph whose
                        // sentences were all filtered out becomes null and is skipped.
                        CantoneseBookParagraph(
                            id = "$bookUuid-p$paragraphIndex",
                            index = paragraphIndex,
                            sentences = sentences,
                        ).takeIf { it.sentences.isNotEmpty() }
                    }
                    if (paragraph != null) {
                        add(paragraph)
                    }
                }
            }
        }
    }
}
