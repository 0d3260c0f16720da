/*
 * Which kind of sequence run is active; None when idle.
 */
package top.solriza.yyp.features.texttojyutping

enum class TextToJyutpingPlaybackMode {
    None,
    Full,
    Line,
}
