/*
 * Packages the recorder, the word playback controller, the voice folder and the state holders
 * once, so the screen can hand out a single (CheckinRubyToken) -> Unit callback that plays the
 * tapped word.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState

/**
 * 封装打卡单词播放操作。
 *
 * 保存控制器、语音目录和状态，收到词元时播放该单词。
 */
internal class PlaySingleWordAction(
    private val recorder: CheckinRecorderController,
    private val wordController: CheckinWordPlaybackController,
    private val voiceFolder: String,
    private val recordMessage: MutableState<String>,
    private val settings: MutableState<CheckinDetailSettings>,
    private val noticeTitle: MutableState<String>,
    private val noticeMessage: MutableState<String>
) : (CheckinRubyToken) -> Unit {
    /**
     * The stored MutableState fields are references, so each call works with whatever values the
     * holders contain at that moment, not the values they had at construction.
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
