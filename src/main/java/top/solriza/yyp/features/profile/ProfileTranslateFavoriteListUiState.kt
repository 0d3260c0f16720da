/*
 * Holds the paged translate-favorite list screen state, starting at page one, loading, with no
 * items.
 */
package top.solriza.yyp.features.profile

data class ProfileTranslateFavoriteListUiState(
    val items: List<TranslateFavoriteItem> = emptyList(),
    val page: Int = 1,
    val hasNext: Boolean = false,
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val errorText: String = "",
    val loadMoreError: String = "",
    val deletingUuid: String = ""
)
