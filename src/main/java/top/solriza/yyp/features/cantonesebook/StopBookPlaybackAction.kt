/*
 * Gives stopBookPlayback a no-argument callback form. It captures only the audio controller and
 * three state holders, so the recording and word controllers are not passed to it.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class StopBookPlaybackAction(
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        stopBookPlayback(playback, detail, selectedSentenceIndex, playbackRate)
    }
}
