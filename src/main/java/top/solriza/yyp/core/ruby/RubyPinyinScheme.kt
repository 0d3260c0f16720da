/*
 * Names the two romanization schemes offered in settings, each with a string stored in preferences
 * and resource-backed label and description text. fromStorageValue maps a stored string back to a
 * scheme.
 */
package top.solriza.yyp.core.ruby

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class RubyPinyinScheme(
    val storageValue: String,
    private val labelResource: Int,
    private val settingDescriptionResource: Int,
) {
    JYUTPING("JYUTPING", R.string.shell_d5ade8718a56, R.string.shell_463a6b4a3458),
    GUANGPIN("GUANGPIN", R.string.shell_b4fd4dea3a0c, R.string.shell_3fcf1c296bd7);

    /**
     * Looked up through AppStrings on every read, never cached in the entry.
     */
    val label: String
        get() = AppStrings.get(labelResource)

    val settingDescription: String
        get() = AppStrings.get(settingDescriptionResource)

    val isRecommended: Boolean
        get() = this == JYUTPING

    companion object {
        const val STORAGE_KEY = "pinyin_scheme"

        /**
         * Only a value equal to "GUANGPIN" after trimming and uppercasing selects GUANGPIN. Blank,
         * unknown or misspelled values all fall back to JYUTPING.
         */
        fun fromStorageValue(value: String): RubyPinyinScheme {
            return if (value.trim().uppercase() == GUANGPIN.storageValue) {
                GUANGPIN
            } else {
                JYUTPING
            }
        }
    }
}
