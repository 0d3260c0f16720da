/*
 * An item counts as a favorite only when its favoriteId is positive.
 */
package top.solriza.yyp.features.audio

data class AudioContentFavoriteState(
    val favoriteId: Int = 0,
) {
    val isFavorite: Boolean get() = favoriteId > 0
}
