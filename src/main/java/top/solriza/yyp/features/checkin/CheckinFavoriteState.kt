/*
 * Treats a check-in as favorited only when its favorite id is positive.
 */
package top.solriza.yyp.features.checkin

data class CheckinFavoriteState(
    val favoriteId: Int = 0,
) {
    val isFavorite: Boolean
        get() = favoriteId > 0
}
