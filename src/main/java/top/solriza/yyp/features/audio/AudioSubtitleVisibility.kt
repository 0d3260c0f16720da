/*
 * Three flags saying whether pinyin, word translations and sentence translation are shown.
 */
package top.solriza.yyp.features.audio

data class AudioSubtitleVisibility(
    val showPinyin: Boolean,
    val showWordTranslation: Boolean,
    val showSentenceTranslation: Boolean,
)
