package top.solriza.yyp.features.cantonesebook

internal data class CantoneseBookParagraph(
    val id: String,
    val index: Int,
    val sentences: List<CantoneseBookSentence>,
)
