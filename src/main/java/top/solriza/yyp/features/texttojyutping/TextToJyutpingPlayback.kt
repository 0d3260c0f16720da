/*
 * Turns a conversion result into a playback plan. Playable tokens are filtered by line and start
 * position, optionally capped, then each token becomes repeatCount queue items that point at its
 * syllable audio. The plan also reports whether the cap dropped any tokens.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.media.RemoteSpeechQueueItem

internal fun buildTextToJyutpingSequencePlan(
    result: TextToJyutpingResult,
    title: String,
    subtitle: String,
    sessionId: Int,
    lineId: Int? = null,
    startRow: Int? = null,
    startCol: Int = 0,
    repeatCount: Int = 1,
    intervalMilliseconds: Long = 120L,
    maxTokenCount: Int? = null,
    voiceFolder: String = "neoi",
): TextToJyutpingSequencePlan {
    val allTokens = result.lines.asSequence()
        .filter { line -> lineId == null || line.id == lineId }
        .flatMap { line -> line.tokens.asSequence() }
        .filter { token -> token.isPlayable }
        .filter { token ->
            val start = startRow ?: return@filter true
            // Tokens before the start position are dropped. With startRow 2 and startCol 5, the
            // token at row 2 col 4 is skipped, while row 2 col 5 and row 3 col 0 are kept.
            token.row > start || (token.row == start && token.col >= startCol)
        }
        .toList()
    // A negative cap becomes 0, which yields an empty plan.
    val limitedCount = maxTokenCount?.coerceAtLeast(0)
    val tokens = if (limitedCount != null) allTokens.take(limitedCount) else allTokens
    val repeat = repeatCount.coerceIn(1, 10)
    val interval = intervalMilliseconds.coerceIn(0L, 5000L)
    var globalIndex = 0
    val items = tokens.flatMap { token ->
        List(repeat) {
            TextToJyutpingSequenceItem(
                tokenId = token.id,
                row = token.row,
                queueItem = RemoteSpeechQueueItem(
                    url = AppConfig.wordAudioUrl(token.primaryPin, voiceFolder),
                    mediaId = "text-jyutping-$sessionId-${globalIndex++}-${token.id.hashCode()}",
                    title = title,
                    subtitle = listOfNotNull(
                        subtitle.takeIf(String::isNotBlank),
                        token.word.takeIf(String::isNotBlank),
                    ).joinToString(" · "),
                    delayAfterMilliseconds = interval,
                    // Fallback title resource used when no title is given
                    titleResourceId = if (title.isBlank()) R.string.learning_text_to_jyutping_playback_34231434 else 0,
                ),
            )
        }
    }
    return TextToJyutpingSequencePlan(
        items = items,
        limited = limitedCount != null && allTokens.size > tokens.size,
    )
}
