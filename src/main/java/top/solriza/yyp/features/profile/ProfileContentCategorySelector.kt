/*
 * Turns a picked content category into two updates, in order: it stores the normalized name in
 * shared Compose state for the UI, then asks the view model to reload favorites for that category.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal class ProfileContentCategorySelector(
    private val viewModel: ProfileFavoriteListViewModel,
    private val session: AuthSession,
    private val category: ProfileFavoriteCategory,
    private val service: ProfileService,
    private val selectedContentCategory: MutableState<String>
) : (String) -> Unit {
    override fun invoke(contentCategory: String) {
        selectedContentCategory.value = normalizeFeedContentCategory(contentCategory)
        // The view model gets a slug normalized per favorite category, not the display value
        // stored above, so the two may differ.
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
