/*
 * Recognizes quota messages by exact match with the localized default message or by containing any
 * of four fixed Chinese phrases, and supplies the localized title and default text for that
 * notice.
 */
package top.solriza.yyp.features.translate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object TranslateMembershipLimit {
    /**
     * Detects quota messages that should be presented as a membership limit.
     */
    fun isLimitMessage(message: String): Boolean =
        message == defaultMessage ||
            message.contains("免费体验上限") ||
            message.contains("免费语音播放次数") ||
            message.contains("开通会员") ||
            message.contains("会员可")

    val title: String
        get() = AppStrings.get(R.string.media_72d00f4e4f39)

    val defaultMessage: String
        get() = AppStrings.get(R.string.media_5be165320823)
}
