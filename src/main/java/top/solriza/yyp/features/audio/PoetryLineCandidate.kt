/*
 * Pairs a subtitle paragraph with its source index, type labels and plain text.
 */
package top.solriza.yyp.features.audio

internal data class PoetryLineCandidate(
    val paragraph: AudioSubtitleParagraph,
    val sourceIndex: Int,
    val lineType: String,
    val metaType: String,
    val plainText: String
)
