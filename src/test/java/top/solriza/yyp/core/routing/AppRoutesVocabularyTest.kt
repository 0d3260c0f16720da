/*
 * Builds vocabulary routes through AppRoutes' builders and by resolving paths, then checks that
 * each one needs a login.
 */
package top.solriza.yyp.core.routing

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every vocabulary route, protectedRoute's included, keeps its login gate. */
@RunWith(RobolectricTestRunner::class)
class AppRoutesVocabularyTest {
    @Test
    fun vocabularyRoutesRequireLogin() {
        // resolve returns null for an unknown path, so !! fails the test there; productPath names
        // the route in a failed assertion.
        listOf(
            AppRoutes.vocabulary,
            AppRoutes.vocabularyListRoute("ALL", "全部生词"),
            AppRoutes.vocabularyAddRoute("早晨", "zou2 san4", "", ""),
            AppRoutes.vocabularyDetailRoute("vc-yumcha", "饮茶常用语"),
            AppRoutes.resolve("/vocabulary-notebook/categories")!!,
            AppRoutes.resolve("/pages/vocabulary/detail/index?id=vc-yumcha")!!,
        ).forEach { route -> assertTrue(route.productPath, route.requiresLogin) }
    }
}
