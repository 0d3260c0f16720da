/*
 * Decides how the product back stack should change when navigating to a path. Special cases apply
 * only when the target is a checkin collection surface. Paths are resolved to AppRoute objects and
 * compared as whole routes.
 */
package top.solriza.yyp.core.routing

internal object ProductNavigationStackRules {
    fun actionForProductNavigation(
        currentProductPath: String?,
        previousProductPath: String?,
        targetProductPath: String,
    ): ProductNavigationStackAction {
        // Previous comes first and current last, so current is the top of the stack. Null entries
        // are dropped.
        return actionForProductNavigation(
            listOfNotNull(previousProductPath, currentProductPath),
            targetProductPath,
        )
    }

    fun actionForProductNavigation(
        productPathStack: List<String>,
        targetProductPath: String,
    ): ProductNavigationStackAction {
        // Paths that do not resolve are left out, so the route below the top may not be the one
        // directly below in the input.
        val stack = productPathStack.mapNotNull(AppRoutes::resolve)
        val target = AppRoutes.resolve(targetProductPath)
        val currentRoute = stack.lastOrNull()
        // A target that does not resolve, a target that is not a collection, or an empty stack
        // always gets Push.
        if (target == null ||
            !target.isCheckinCollectionSurface() ||
            currentRoute == null
        ) {
            return ProductNavigationStackAction.Push
        }
        if (currentRoute == target) {
            return ProductNavigationStackAction.NoOp
        }
        // The current route was ruled out above, so a match here lies deeper in the stack.
        if (stack.lastIndexOf(target) >= 0) {
            return ProductNavigationStackAction.PopToExisting
        }
        if (currentRoute.isCheckinCollectionSurface()) {
            return ProductNavigationStackAction.ReplaceCurrent
        }
        // Example: the stack [/checkin/list, /checkin/detail] with target /checkin/my gives
        // ReplaceCurrent, because the entry below the detail page is a collection.
        if (currentRoute.isCheckinDetailSurface()) {
            return if (stack.dropLast(1).lastOrNull()?.isCheckinCollectionSurface() == true) {
                ProductNavigationStackAction.ReplaceCurrent
            } else {
                ProductNavigationStackAction.Push
            }
        }
        return ProductNavigationStackAction.Push
    }
}
