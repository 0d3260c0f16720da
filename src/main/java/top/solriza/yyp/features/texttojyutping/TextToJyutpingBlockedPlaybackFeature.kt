/*
 * Lists the playback features that can be blocked, each tied to a string resource whose localized
 * text comes from AppStrings.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal enum class TextToJyutpingBlockedPlaybackFeature(
    private val messageResource: Int
) {
    RepeatCount(R.string.learning_text_to_jyutping_playback_settings_0d9d12b4),
    LinePlayButton(R.string.learning_text_to_jyutping_playback_fd4736c7);

    /**
     * Looked up again on every read; nothing is cached.
     */
    val message: String
        get() = AppStrings.get(messageResource)
}
