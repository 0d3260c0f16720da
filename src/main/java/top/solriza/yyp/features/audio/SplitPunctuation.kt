/*
 * Holds a leading and a trailing string as one immutable value.
 */
package top.solriza.yyp.features.audio

internal data class SplitPunctuation(
    val leading: String,
    val trailing: String,
)
