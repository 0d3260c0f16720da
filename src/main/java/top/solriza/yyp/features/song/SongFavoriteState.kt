/*
 * Holds a song's favorite id; only a positive id counts as favorited.
 */
package top.solriza.yyp.features.song

data class SongFavoriteState(
    val favoriteId: Int = 0,
) {
    val isFavorite: Boolean
        get() = favoriteId > 0
}
