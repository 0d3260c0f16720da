/*
 * Models one sentence of a Cantonese book as timed subtitle segments and turns it into an
 * AudioSubtitleParagraph for the shared audio subtitle views. fromJson builds the sentence from a
 * JSON object, derives its id from the book, paragraph and sentence indexes, and keeps only word
 * groups that have content.
 */
package top.solriza.yyp.features.cantonesebook

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitleSegment

data class CantoneseBookSentence(
    val id: String,
    val paragraphIndex: Int,
    val sentenceIndex: Int,
    val startMilliseconds: Long,
    val endMilliseconds: Long,
    val segments: List<AudioSubtitleSegment>,
) {
    val hasContent: Boolean get() = segments.any { it.hasContent }
    /**
     * This is false when the end is not after the start, which includes the 0/0 default that
     * fromJson uses when times are missing.
     */
    val hasPlaybackRange: Boolean get() = endMilliseconds > startMilliseconds
    val mediaParagraph: AudioSubtitleParagraph
        get() = AudioSubtitleParagraph(
            id = id,
            lineType = "",
            metaType = "",
            translation = "",
            startMilliseconds = startMilliseconds,
            endMilliseconds = endMilliseconds,
            segments = segments,
        )

    companion object {
        fun fromJson(
            json: JSONObject,
            bookUuid: String,
            paragraphIndex: Int,
            sentenceIndex: Int,
        ): CantoneseBookSentence {
            // For example, book "b1", paragraph 2 and sentence 5 give "b1-p2-s5", and each group
            // id then appends "-g" and the group index.
            val sentenceId = "$bookUuid-p$paragraphIndex-s$sentenceIndex"
            // The first two numbers become start and end, each clamped to at least 0 and set to 0
            // when absent.
            val time = flexibleNumberList(json.opt("time"))
            // A missing "sentence" field, or one that is not an array, yields no segments.
            val groups = json.optJSONArray("sentence") ?: JSONArray()
            return CantoneseBookSentence(
                id = sentenceId,
                paragraphIndex = paragraphIndex,
                sentenceIndex = sentenceIndex,
                startMilliseconds = time.getOrNull(0)?.coerceAtLeast(0L) ?: 0L,
                endMilliseconds = time.getOrNull(1)?.coerceAtLeast(0L) ?: 0L,
                segments = buildList {
                    // Group ids keep the raw index, so empty groups that are skipped leave gaps in
                    // the numbering.
                    for (index in 0 until groups.length()) {
                        CantoneseBookWordGroup.fromRaw(
                            raw = groups.opt(index),
                            id = "$sentenceId-g$index",
                        ).mediaSegment
                            .takeIf { segment -> segment.hasContent }
                            ?.let(::add)
                    }
                },
            )
        }
    }
}
