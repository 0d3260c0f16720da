/*
 * Routes a tapped favorite the same way as the internal opener, but the class is private to this
 * file. Workspace opens the path, and Unavailable posts a notice.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

private class ProfileFavoriteItemOpenerAlt(
    private val category: ProfileFavoriteCategory,
    private val onOpenProductPath: (String) -> Unit,
    private val notice: MutableState<ProfileFavoriteNotice?>
) : (ProfileFavoriteItem) -> Unit {
    override fun invoke(item: ProfileFavoriteItem) {
        val target = ProfileFavoriteOpenRouter.resolve(category, item)
        if (target?.route == ProfileFavoriteOpenRoute.Workspace) {
            onOpenProductPath(target.path)
        } else if (target?.route == ProfileFavoriteOpenRoute.Unavailable) {
            notice.value = ProfileFavoriteNotice(ProfileMediaContentText.favoriteContentUnavailable, "")
        }
    }
}
