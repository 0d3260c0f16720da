/*
 * Holds three toggles for which subtitle annotation layers are shown.
 */
package top.solriza.yyp.features.video

data class VideoSubtitleVisibility(
    val showPinyin: Boolean,
    val showWordTranslation: Boolean,
    val showSentenceTranslation: Boolean
)
