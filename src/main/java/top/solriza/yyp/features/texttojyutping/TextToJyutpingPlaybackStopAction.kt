/*
 * Wraps the controller's stop as a bound, no-argument callback for UI handlers.
 */
package top.solriza.yyp.features.texttojyutping

internal fun playbackStopAction(
    playback: TextToJyutpingPlaybackController,
): () -> Unit {
    return playback::stop
}
