/*
 * Pairs one character with all its Jyutping entries.
 */
package top.solriza.yyp.features.jyutping

data class JyutpingCharacterGroup(
    val character: String,
    val entries: List<JyutpingEntry>
)
