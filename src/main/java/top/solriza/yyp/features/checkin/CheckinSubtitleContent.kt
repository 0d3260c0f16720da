/*
 * Turns a check-in article's JSON array into subtitle paragraphs, then flattens those paragraphs
 * into ruby lines for display. paragraphs builds a paragraph, segment and word tree and gives each
 * level a path-like id. rubyLines takes that output and emits one line per paragraph, with one
 * token per word or per word-less segment. The two calls are meant to run in that order, since
 * ruby token ids and pronunciations come from the paragraph objects.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitleSegment
import top.solriza.yyp.features.audio.AudioSubtitleWord

object CheckinSubtitleContent {
    /**
     * Ids nest by index, so with uuid "abc" the third word of the second segment of the first
     * paragraph gets "checkin-abc-0-1-2". Word text and translation from fromJson are replaced
     * with contentString values, which keep only real JSON strings.
     */
    fun paragraphs(article: JSONArray?, uuid: String): List<AudioSubtitleParagraph> {
        return article.toJsonObjects().mapIndexed { paragraphIndex, paragraphJson ->
            val paragraphId = "checkin-$uuid-$paragraphIndex"
            val segments = paragraphJson.optJSONArray("segments")
                .toJsonObjects()
                .mapIndexed { segmentIndex, segmentJson ->
                    val segmentId = "$paragraphId-$segmentIndex"
                    val words = segmentJson.optJSONArray("words")
                        .toJsonObjects()
                        .mapIndexed { wordIndex, wordJson ->
                            AudioSubtitleWord.fromJson(wordJson).copy(
                                id = "$segmentId-$wordIndex",
                                text = wordJson.contentString("text"),
                                translation = wordJson.contentString("translation")
                            )
                        }
                    // When "text" is absent, is not a string or is empty, the segment falls back
                    // to its "cn" field.
                    val segmentText = segmentJson.contentString("text").ifEmpty { segmentJson.contentString("cn") }
                    val segmentPunctuation = segmentJson.contentString("punctuation")
                    // Punctuation is shown once, never twice. With no words, text "你好" and
                    // punctuation "。" give "你好。". With words, the text stays as is and the
                    // punctuation moves onto the last word instead.
                    val displayText = if (words.isEmpty()) "$segmentText$segmentPunctuation" else segmentText
                    val wordsWithFallbackPunctuation = if (
                        words.isNotEmpty() &&
                        segmentPunctuation.isNotEmpty()
                    ) {
                        // Here words is non-empty because of the condition above, so last() cannot
                        // throw.
                        words.dropLast(1) + words.last().let { word ->
                            word.copy(trailingPunctuation = word.trailingPunctuation + segmentPunctuation)
                        }
                    } else {
                        words
                    }
                    AudioSubtitleSegment(
                        id = segmentId,
                        text = displayText,
                        translation = segmentJson.contentString("translation"),
                        words = wordsWithFallbackPunctuation
                    )
                }
            AudioSubtitleParagraph(
                id = paragraphId,
                lineType = paragraphJson.optFlexibleString("lineType").lowercase(),
                metaType = paragraphJson.optFlexibleString("metaType").lowercase(),
                translation = paragraphJson.contentString("translation"),
                startMilliseconds = subtitleTime(paragraphJson, "beginTime", "start"),
                endMilliseconds = subtitleTime(paragraphJson, "endTime", "end"),
                segments = segments
            )
        }
    }

    /**
     * Each paragraph becomes one line whose row is its index. tokenIndex restarts at 0 per
     * paragraph and keeps counting across all of that paragraph's segments.
     */
    fun rubyLines(paragraphs: List<AudioSubtitleParagraph>): List<CheckinRubyLine> {
        return paragraphs.mapIndexed { paragraphIndex, paragraph ->
            var tokenIndex = 0
            val tokens = buildList {
                paragraph.segments.forEach { segment ->
                    if (segment.words.isEmpty()) {
                        // A word-less segment becomes one token with no pronunciation and a
                        // "-text" suffixed id. Empty text adds nothing and uses up no tokenIndex.
                        if (segment.text.isNotEmpty()) {
                            add(
                                CheckinRubyToken(
                                    text = segment.text,
                                    pronunciation = "",
                                    paragraphIndex = paragraphIndex,
                                    tokenIndex = tokenIndex++,
                                    sourceId = "${segment.id}-text"
                                )
                            )
                        }
                    } else {
                        // Each word becomes its own token, carrying its pinyin and both kinds of
                        // punctuation.
                        segment.words.forEach { word ->
                            add(
                                CheckinRubyToken(
                                    text = word.text,
                                    pronunciation = word.pinyin,
                                    paragraphIndex = paragraphIndex,
                                    tokenIndex = tokenIndex++,
                                    leadingPunctuation = word.leadingPunctuation,
                                    trailingPunctuation = word.trailingPunctuation,
                                    sourceId = word.id
                                )
                            )
                        }
                    }
                }
            }
            CheckinRubyLine(row = paragraphIndex, tokens = tokens)
        }
    }

    /**
     * Keys are checked in the order given. A number is truncated to Long, and a negative one skips
     * to the next key. A string is trimmed and parsed as a double, so " 1500.7 " gives 1500. Any
     * other type is ignored. -1 means no valid time was found.
     */
    private fun subtitleTime(json: JSONObject, vararg names: String): Long {
        names.forEach { name ->
            when (val value = json.opt(name)) {
                is Number -> return value.toLong().takeIf { it >= 0L } ?: return@forEach
                is String -> value.trim().toDoubleOrNull()?.toLong()?.takeIf { it >= 0L }?.let { return it }
            }
        }
        return -1L
    }
}

/**
 * Gives "" for absent keys and for non-string values such as numbers.
 */
fun JSONObject.contentString(key: String): String = (opt(key) as? String) ?: ""
