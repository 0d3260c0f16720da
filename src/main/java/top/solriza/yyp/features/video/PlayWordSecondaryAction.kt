/*
 * Secondary word handler that forwards each word to playWord, exactly as playWordAction does.
 */
package top.solriza.yyp.features.video

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal fun playWordSecondaryAction(
    wordPlayback: MediaSubtitleWordPlaybackController,
): (VideoSubtitleWord) -> Unit = { word -> playWord(wordPlayback, word) }
