/*
 * Holds the server categories together with the count of uncategorized words.
 */
package top.solriza.yyp.features.vocabulary

data class VocabularyCategoryListResult(
    val items: List<VocabularyCategory>,
    val uncategorizedCount: Int
) {
    val manageableItems: List<VocabularyCategory>
        get() = buildList {
            // A synthetic uncategorized entry is put first only when its count is positive, so a
            // count of 0 leaves just items.
            if (uncategorizedCount > 0) {
                add(VocabularyCategory.uncategorized(uncategorizedCount))
            }
            addAll(items)
        }
}
