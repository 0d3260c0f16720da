/*
 * Models word categories, including two synthetic ones identified by the fixed ids ALL and
 * UNCATEGORIZED. displayName swaps in localized labels for those two ids and otherwise shows the
 * server name. listFromJson builds the list from the server array and skips anything it cannot
 * use.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONArray

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyCategory(
    val uuid: String,
    val name: String,
    val wordCount: Int,
    val isUncategorized: Boolean = false
) {
    val displayName: String
        get() = when {
            // The choice is made on uuid, not on isUncategorized. A server category flagged
            // isUncategorized but with another uuid still shows its own name.
            uuid == ALL_UUID -> AppStrings.get(R.string.learning_vocabulary_list_screen_37bff1e5)
            uuid == UNCATEGORIZED_UUID -> AppStrings.get(R.string.learning_vocabulary_components_b28f13ea)
            else -> name
        }

    companion object {
        const val ALL_UUID = "ALL"
        const val UNCATEGORIZED_UUID = "UNCATEGORIZED"

        /**
         * Both factories clamp negative counts to zero, so all(-3) has wordCount 0. Their name
         * text is replaced by displayName for these ids.
         */
        fun all(count: Int): VocabularyCategory = VocabularyCategory(ALL_UUID, "全部生词", count.coerceAtLeast(0), false)
        fun uncategorized(count: Int): VocabularyCategory = VocabularyCategory(UNCATEGORIZED_UUID, "未分类", count.coerceAtLeast(0), true)

        internal fun listFromJson(array: JSONArray?): List<VocabularyCategory> {
            if (array == null) return emptyList()
            return buildList {
                for (index in 0 until array.length()) {
                    // Non-object entries are skipped, entries with a blank uuid or name are
                    // dropped, and negative wordCount values become 0.
                    val item = array.optJSONObject(index) ?: continue
                    val uuid = item.optFlexibleString("uuid")
                    val name = item.optFlexibleString("name")
                    if (uuid.isNotBlank() && name.isNotBlank()) {
                        add(
                            VocabularyCategory(
                                uuid = uuid,
                                name = name,
                                wordCount = item.optFlexibleInt("wordCount").coerceAtLeast(0),
                                isUncategorized = item.optFlexibleBoolean("isUncategorized")
                            )
                        )
                    }
                }
            }
        }
    }
}
