/*
 * Wraps a favorite id, and any positive id counts as favorited.
 */
package top.solriza.yyp.features.video

data class VideoEpisodeFavoriteState(val favoriteId: Int = 0) {
    val isFavorite: Boolean get() = favoriteId > 0
}
