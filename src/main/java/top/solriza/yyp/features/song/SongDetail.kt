/*
 * Models a song with its credits, tokenized lyrics and access flags, built from a JSON object by
 * fromJson. Lyrics arrive as an array of lines, and each line is an array of token arrays holding
 * text at index 0 and pinyin at index 1. Every kept token records its row and column. The display
 * properties fall back to localized strings for a blank name and leave out blank credits.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class SongDetail(
    val uuid: String,
    val name: String,
    val singer: String,
    val lyricist: String,
    val lyrics: List<SongLyricLine>,
    val needVip: Boolean,
    val freeNum: Int,
    val favoriteId: Int,
    val isGuest: Boolean,
    val syntheticSpeechEnabled: Boolean
) {
    val displayTitle: String
        get() = name.ifBlank { AppStrings.get(R.string.media_90397407d252) }

    /**
     * Each blank credit is omitted instead of formatted, and the rest are joined by two spaces, so
     * a song with no singer and no lyricist gets an empty subtitle.
     */
    val subtitle: String
        get() = listOfNotNull(
            singer.takeIf { it.isNotBlank() }?.let { AppStrings.get(R.string.media_6e3eb5ba0fc1, it) },
            lyricist.takeIf { it.isNotBlank() }?.let { AppStrings.get(R.string.media_b03778b2d816, it) }
        ).joinToString("  ")

    val hasLyrics: Boolean
        get() = lyrics.isNotEmpty()

    companion object {
        fun fromJson(json: JSONObject): SongDetail {
            // A missing "lyrics" array gives zero iterations, which yields an empty list and a
            // false hasLyrics.
            val lyricsArray = json.optJSONArray("lyrics")
            val lyrics = buildList {
                for (lineIndex in 0 until (lyricsArray?.length() ?: 0)) {
                    // Entries that are not arrays are skipped and lines failing hasContent are
                    // dropped, so row can lag sourceIndex; raw lines [a, empty, c] give c row
                    // 1 and source index 2.
                    val lineArray = lyricsArray?.optJSONArray(lineIndex) ?: continue
                    // Position among the lines kept so far, not the raw index.
                    val lineNumber = size
                    val line = SongLyricLine(
                        row = lineNumber,
                        sourceIndex = lineIndex,
                        tokens = buildList {
                            for (tokenIndex in 0 until lineArray.length()) {
                                // Non-array token entries are skipped without taking a column, so
                                // col counts only kept tokens: entries [t0, 5, t2] give t2 col 1.
                                val tokenArray = lineArray.optJSONArray(tokenIndex) ?: continue
                                // Inside this inner buildList, size is the token list's size,
                                // while lineNumber was captured from the outer list of lines.
                                add(
                                    SongLyricToken(
                                        text = tokenArray.optFlexibleString(0),
                                        pinyin = tokenArray.optFlexibleString(1),
                                        row = lineNumber,
                                        col = size
                                    )
                                )
                            }
                        }
                    )
                    if (line.hasContent) {
                        add(line)
                    }
                }
            }

            // When "id" reads as blank, the "uuid" field is used instead.
            val uuid = json.optFlexibleString("id").ifBlank { json.optFlexibleString("uuid") }
            // freeNum and favId are clamped at zero, so a value of -1 becomes 0.
            return SongDetail(
                uuid = uuid,
                name = json.optFlexibleString("name"),
                singer = json.optFlexibleString("singer"),
                lyricist = json.optFlexibleString("lyricist"),
                lyrics = lyrics,
                needVip = json.optFlexibleBoolean("needVip"),
                freeNum = json.optFlexibleInt("freeNum").coerceAtLeast(0),
                favoriteId = json.optFlexibleInt("favId").coerceAtLeast(0),
                isGuest = json.optFlexibleBoolean("isGuest"),
                syntheticSpeechEnabled = json.optFlexibleBoolean("syntheticSpeechEnabled")
            )
        }
    }
}
