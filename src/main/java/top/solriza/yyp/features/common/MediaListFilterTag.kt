/*
 * Carries a filter tag's id, label, slug and count; showsCount defaults to true.
 */
package top.solriza.yyp.features.common

data class MediaListFilterTag(
    val id: String,
    val label: String,
    val slug: String,
    val count: Int,
    val showsCount: Boolean = true,
)
