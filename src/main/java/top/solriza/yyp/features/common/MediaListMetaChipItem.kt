/*
 * Pairs a chip's display label with the kind that classifies it.
 */
package top.solriza.yyp.features.common

data class MediaListMetaChipItem(
    val label: String,
    val kind: MediaListMetaChipKind,
)
