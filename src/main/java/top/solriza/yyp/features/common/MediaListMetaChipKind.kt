/*
 * Two chip kinds: a speech-rate chip and a plain tag chip.
 */
package top.solriza.yyp.features.common

enum class MediaListMetaChipKind {
    SpeechRate,
    Tag,
}
