package top.solriza.yyp.features.song

/**
 * A token's place in the lyrics: the line's row and the token's column in it.
 */
data class SongTokenPosition(val row: Int, val col: Int)
