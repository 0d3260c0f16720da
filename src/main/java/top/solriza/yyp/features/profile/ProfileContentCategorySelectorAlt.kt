/*
 * Handles a content-category pick the same way as the internal selector, but the class is private
 * to this file. It writes the normalized name to shared state first, then requests a reload.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private class ProfileContentCategorySelectorAlt(
    private val viewModel: ProfileFavoriteListViewModel,
    private val session: AuthSession,
    private val category: ProfileFavoriteCategory,
    private val service: ProfileService,
    private val selectedContentCategory: MutableState<String>
) : (String) -> Unit {
    override fun invoke(contentCategory: String) {
        selectedContentCategory.value = normalizeFeedContentCategory(contentCategory)
        // The slug is normalized with the favorite category as well, so it can differ from the
        // value stored in state.
        viewModel.selectContentCategory(
            session = session,
            category = category,
            contentCategorySlug = ProfileMediaContentFeedPresentation.normalizeCategory(
                category = category,
                selectedCategory = contentCategory
            ),
            service = service
        )
    }
}
