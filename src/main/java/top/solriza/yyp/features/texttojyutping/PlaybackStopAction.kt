/*
 * Zero-argument callback that stops the playback controller when invoked.
 */
package top.solriza.yyp.features.texttojyutping

internal class PlaybackStopAction(
    private val playback: TextToJyutpingPlaybackController
) : () -> Unit {
    override fun invoke() {
        playback.stop()
    }
}
