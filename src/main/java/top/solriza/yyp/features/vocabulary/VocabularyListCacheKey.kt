/*
 * Data class, so two keys are equal only when category, filter and keyword all match.
 */
package top.solriza.yyp.features.vocabulary

data class VocabularyListCacheKey(
    val category: String,
    val filter: VocabularyFilter,
    val keyword: String = ""
)
