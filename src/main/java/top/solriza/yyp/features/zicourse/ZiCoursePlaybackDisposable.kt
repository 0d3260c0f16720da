/*
 * DisposableEffect result that releases the playback controller when the effect is disposed.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.DisposableEffectResult

class ZiCoursePlaybackDisposable(
    private val playbackController: ZiCoursePlaybackController,
) : DisposableEffectResult {
    override fun dispose() {
        playbackController.release()
    }
}
