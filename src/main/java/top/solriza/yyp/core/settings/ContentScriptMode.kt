/*
 * Defines the two script choices for content. Each choice carries the string kept in settings, the
 * value sent in an API header, and string resources for its labels. fromStorageValue parses a
 * stored string without regard to case and falls back to defaultMode. defaultMode picks a script
 * from the locale's language, script and country. resolve then picks between the traditional and
 * simplified text for the current mode.
 */
package top.solriza.yyp.core.settings

import androidx.annotation.StringRes
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class ContentScriptMode(
    val storageValue: String,
    val apiHeaderValue: String,
    @StringRes private val labelResource: Int,
    @StringRes private val settingLabelResource: Int,
    @StringRes private val settingDescriptionResource: Int
) {
    Traditional(
        storageValue = "traditional",
        apiHeaderValue = "cht",
        labelResource = R.string.shell_4b8cd8b6753c,
        settingLabelResource = R.string.shell_185089983b12,
        settingDescriptionResource = R.string.shell_68d02b865c55
    ),
    Simplified(
        storageValue = "simplified",
        apiHeaderValue = "chs",
        labelResource = R.string.shell_38695f692faa,
        settingLabelResource = R.string.shell_38695f692faa,
        settingDescriptionResource = 0
    );

    /**
     * A resource id of 0 yields empty text without a string lookup.
     */
    val label: String
        get() = if (labelResource == 0) "" else AppStrings.get(labelResource)

    val settingLabel: String
        get() = if (settingLabelResource == 0) "" else AppStrings.get(settingLabelResource)

    /**
     * Simplified sets this resource to 0, so its description is always empty.
     */
    val settingDescription: String
        get() = if (settingDescriptionResource == 0) {
            ""
        } else {
            AppStrings.get(settingDescriptionResource)
        }

    /**
     * Simplified falls back to the traditional text when its own text is blank, and Traditional
     * always returns the traditional text.
     */
    fun resolve(traditional: String, simplified: String): String =
        if (this == Simplified && simplified.isNotBlank()) {
            simplified
        } else {
            traditional
        }

    companion object {
        const val StorageKey: String = "learning_zi_script_mode"
        const val ApiHeaderField: String = "X-Content-Script"

        fun fromStorageValue(
            value: String?,
            preferredLanguage: Locale = Locale.getDefault()
        ): ContentScriptMode {
            // Null turns into an empty string, which matches no mode and leads to the default,
            // while " Simplified " matches Simplified.
            val stored = value.orEmpty().trim().lowercase(Locale.ROOT)
            return values().firstOrNull { mode -> mode.storageValue == stored }
                ?: defaultMode(preferredLanguage)
        }

        fun defaultMode(preferredLanguage: Locale): ContentScriptMode {
            // Any language other than zh or yue, such as en-US, gets Simplified.
            if (preferredLanguage.language !in setOf("zh", "yue")) {
                return Simplified
            }
            return when {
                preferredLanguage.script == "Hant" -> Traditional
                preferredLanguage.script == "Hans" -> Simplified
                // Without a script subtag, zh-TW gives Traditional and zh-CN gives Simplified,
                // while a bare "yue" with no country gives Traditional.
                preferredLanguage.script.isEmpty() &&
                    preferredLanguage.country in setOf("HK", "MO", "TW") -> Traditional
                preferredLanguage.script.isEmpty() &&
                    preferredLanguage.language == "yue" && preferredLanguage.country.isEmpty() ->
                    Traditional
                else -> Simplified
            }
        }
    }
}
