/*
 * Returns a handler that passes each subtitle word to playWord with the captured wordPlayback.
 */
package top.solriza.yyp.features.video

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal fun playWordAction(
    wordPlayback: MediaSubtitleWordPlaybackController,
): (VideoSubtitleWord) -> Unit = { word -> playWord(wordPlayback, word) }
