/*
 * Holds one numbered line of text as its list of tokens.
 */
package top.solriza.yyp.features.texttojyutping

data class TextToJyutpingLine(
    val id: Int,
    val tokens: List<TextToJyutpingToken>
)
