/*
 * Holds the paged favorites screen state, starting as loading on page 1 with nothing loaded; the
 * default deletingId of 0 matches no valid item, since isValid requires a positive favoriteId.
 */
package top.solriza.yyp.features.profile

data class ProfileFavoriteListUiState(
    val selectedContentCategory: String = "",
    val categories: List<ProfileFavoriteContentCategory> = emptyList(),
    val items: List<ProfileFavoriteItem> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val loadError: String = "",
    val transientError: String = "",
    val deletingId: Int = 0,
)
