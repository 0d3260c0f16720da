/*
 * Lists the three ruby display styles. Each one is tied to a persisted string and to localized
 * label and description resources, which are looked up through AppStrings on every access.
 */
package top.solriza.yyp.core.ruby

import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class RubyTokenDisplayStyle(
    val storageValue: String,
    private val labelResource: Int,
    private val settingDescriptionResource: Int,
) {
    ANNOTATED("annotated", R.string.shell_a3e19ffd5ce3, R.string.shell_f4902541fcc6),
    SPLIT_FLAT("split-flat", R.string.shell_ae13460a84ba, R.string.shell_6c06245e35d4),
    BASIC("basic", R.string.shell_9cdb0ca65f03, R.string.shell_e75653276b61),
    ;

    val label: String
        get() = AppStrings.get(labelResource)

    val settingDescription: String
        get() = AppStrings.get(settingDescriptionResource)

    companion object {
        const val STORAGE_KEY = "ruby_display_style"

        // Trims the value and lowercases it with the root locale, so " Basic " maps to BASIC.
        // Blank and unknown strings fall back to ANNOTATED.
        fun fromStorageValue(value: String): RubyTokenDisplayStyle =
            when (value.trim().lowercase(Locale.ROOT)) {
                SPLIT_FLAT.storageValue -> SPLIT_FLAT
                BASIC.storageValue -> BASIC
                else -> ANNOTATED
            }
    }
}
