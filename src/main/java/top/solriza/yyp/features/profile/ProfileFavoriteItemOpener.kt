/*
 * Handles a tap on a favorite item by asking the router for a target built from the category and
 * the item. A Workspace route opens its path through the callback.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

internal class ProfileFavoriteItemOpener(
    private val category: ProfileFavoriteCategory,
    private val onOpenProductPath: (String) -> Unit,
    private val notice: MutableState<ProfileFavoriteNotice?>
) : (ProfileFavoriteItem) -> Unit {
    override fun invoke(item: ProfileFavoriteItem) {
        val target = ProfileFavoriteOpenRouter.resolve(category, item)
        // A null target, or a route other than these two, leaves the UI unchanged.
        if (target?.route == ProfileFavoriteOpenRoute.Workspace) {
            onOpenProductPath(target.path)
        } else if (target?.route == ProfileFavoriteOpenRoute.Unavailable) {
            // The notice carries the unavailable text and an empty second field.
            notice.value = ProfileFavoriteNotice(ProfileMediaContentText.favoriteContentUnavailable, "")
        }
    }
}
