/*
 * Bundles vocabulary stats, the category list and the uncategorized count.
 */
package top.solriza.yyp.features.vocabulary

data class VocabularyDashboard(
    val stats: VocabularyStats,
    val categories: List<VocabularyCategory>,
    val uncategorizedCount: Int,
) {
    val quickCategories: List<VocabularyCategory>
        get() = buildList {
            add(VocabularyCategory.all(stats.total))
            if (uncategorizedCount > 0) {
                add(VocabularyCategory.uncategorized(uncategorizedCount))
            }
            addAll(categories)
        }
}
