/*
 * Visual layouts that an audio detail screen can use.
 */
package top.solriza.yyp.features.audio

enum class AudioContentDetailPresentationStyle {
    Standard,
    Poetry,
}
