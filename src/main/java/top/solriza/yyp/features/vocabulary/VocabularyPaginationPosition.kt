/*
 * Page to continue from, and whether another page follows it.
 */
package top.solriza.yyp.features.vocabulary

internal data class VocabularyPaginationPosition(
    val page: Int,
    val hasNext: Boolean,
)
