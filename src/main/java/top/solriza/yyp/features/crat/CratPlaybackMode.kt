/*
 * Defines the two playback modes with their persisted strings and localized labels; parsing a
 * stored value trims and lowercases it, and anything other than "tts" falls back to Tokens.
 */
package top.solriza.yyp.features.crat

import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class CratPlaybackMode(val storageValue: String, private val labelResource: Int) {
    Tokens("tokens", R.string.learning_playback_tokens),
    Tts("tts", R.string.learning_playback_tts);

    val label: String get() = AppStrings.get(labelResource)

    companion object {
        fun fromStorageValue(value: String): CratPlaybackMode =
            when (value.trim().lowercase(Locale.ROOT)) {
                Tts.storageValue -> Tts
                else -> Tokens
            }
    }
}
