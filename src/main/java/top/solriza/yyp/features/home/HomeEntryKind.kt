/*
 * Entry kinds; any unrecognised kind string maps to Standard.
 */
package top.solriza.yyp.features.home

enum class HomeEntryKind {
    Standard,
    Audio,
    Video
}
