/*
 * Holds a lyric token's text and pinyin at a row and column, with a composite string id.
 */
package top.solriza.yyp.features.song

data class SongLyricToken(
    val text: String,
    val pinyin: String,
    val row: Int,
    val col: Int
) {
    val id: String = "$row-$col-$text-$pinyin"
    val hasText: Boolean get() = text.isNotBlank()
    val hasAudio: Boolean get() = pinyin.isNotBlank()
}
