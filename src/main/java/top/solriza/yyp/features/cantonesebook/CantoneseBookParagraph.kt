/*
 * Holds one paragraph's id, its index and its list of sentences.
 */
package top.solriza.yyp.features.cantonesebook

data class CantoneseBookParagraph(
    val id: String,
    val index: Int,
    val sentences: List<CantoneseBookSentence>,
)
