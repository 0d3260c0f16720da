/*
 * Maps a language tag to one of three app language choices; a blank tag means follow the system.
 */
package top.solriza.yyp.core.localization

import java.util.Locale

enum class AppLanguage(val languageTag: String) {
    System(""),
    SimplifiedChinese("zh-Hans"),
    HongKongTraditionalChinese("zh-Hant-HK");

    companion object {
        fun fromLanguageTag(tag: String): AppLanguage {
            if (tag.isBlank()) return System
            val locale = Locale.forLanguageTag(tag)
            return when {
                // A Hant script, or no script with region HK, TW or MO, gives traditional; every
                // other tag becomes simplified.
                locale.script.equals("Hant", ignoreCase = true) ||
                    locale.script.isBlank() &&
                    locale.country.uppercase() in setOf("HK", "TW", "MO") -> HongKongTraditionalChinese
                else -> SimplifiedChinese
            }
        }
    }
}
