/*
 * Holds one syllable split into its initial, final and tone strings.
 */
package top.solriza.yyp.core.ruby

data class RubyTokenParts(
    val initial: String,
    val finalPart: String,
    val tone: String,
)
