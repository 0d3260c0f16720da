/*
 * Entry colour tones; any unrecognised tone string maps to Blue.
 */
package top.solriza.yyp.features.home

enum class HomeEntryTone {
    Blue,
    Indigo,
    Cyan,
    Teal,
    Orange,
    Purple
}
