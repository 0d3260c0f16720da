/*
 * Voice and rate choices; effectiveRate returns the stored rate only for VIP, otherwise Normal.
 */
package top.solriza.yyp.features.translate

data class TranslatePlaybackSettings(
    val voice: TranslateVoice = TranslateVoice.Female,
    val rate: TranslateRate = TranslateRate.Normal
) {
    fun effectiveRate(isVip: Boolean): TranslateRate = if (isVip) rate else TranslateRate.Normal
}
