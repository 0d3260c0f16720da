/*
 * Represents a saved translation favorite, read field by field from JSON. It also formats its
 * language direction for display by passing each side through languageLabel.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class TranslateFavoriteItem(
    val uuid: String,
    val text: String,
    val result: String,
    val from: String,
    val to: String
) {
    /**
     * Only the uuid decides validity, so an item with blank text or result still counts as valid.
     */
    fun isValid(): Boolean = uuid.isNotBlank()

    val directionLabel: String
        get() = "${languageLabel(from)} → ${languageLabel(to)}"

    companion object {
        fun fromJson(json: JSONObject): TranslateFavoriteItem {
            return TranslateFavoriteItem(
                uuid = json.optFlexibleString("uuid"),
                text = json.optFlexibleString("text"),
                result = json.optFlexibleString("result"),
                from = json.optFlexibleString("from"),
                to = json.optFlexibleString("to")
            )
        }

        /**
         * Lower-cases the code before matching, so "YUE" and "yue" both get the first string.
         * Every other code, including blank, gets the second.
         */
        private fun languageLabel(value: String): String {
            return when (value.lowercase()) {
                "yue" -> AppStrings.get(R.string.shell_1706ed452ad7)
                else -> AppStrings.get(R.string.shell_d1ed3f1d15f2)
            }
        }
    }
}
