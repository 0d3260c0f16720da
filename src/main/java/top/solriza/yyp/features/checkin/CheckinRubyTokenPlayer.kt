/*
 * Adapts playSingleWord into a (CheckinRubyToken) -> Unit, so it can be passed wherever a token
 * tap callback is expected, with the recorder, word controller, voice folder, settings and message
 * states bound in advance.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState

internal class CheckinRubyTokenPlayer(
    private val recorder: CheckinRecorderController,
    private val wordController: CheckinWordPlaybackController,
    private val voiceFolder: String,
    private val recordMessage: MutableState<String>,
    private val settings: MutableState<CheckinDetailSettings>,
    private val noticeTitle: MutableState<String>,
    private val noticeMessage: MutableState<String>
) : (CheckinRubyToken) -> Unit {

    /**
     * Only the token changes from call to call; every other argument comes from the constructor.
     */
    override fun invoke(token: CheckinRubyToken) {
        playSingleWord(
            recorder = recorder,
            wordController = wordController,
            voiceFolder = voiceFolder,
            recordMessage = recordMessage,
            settings = settings,
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            token = token
        )
    }
}
