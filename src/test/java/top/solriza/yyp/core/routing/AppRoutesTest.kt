package top.solriza.yyp.core.routing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The route table: which paths need a login, which tab opens them, and unknown paths. */
class AppRoutesTest {
    @Test
    fun protectedPathsNeedLoginAndOpenPathsDoNot() {
        listOf("/vocabulary-notebook", "/listening", "/checkin/my", "/profile/vip", "/text-to-jyutping/saved")
            .forEach { path -> assertTrue(path, AppRoutes.resolve(path)!!.requiresLogin) }
        listOf("/checkin", "/translate?text=%E4%BD%A0%E5%A5%BD", "/jyutping", "/login", "/crat/home")
            .forEach { path -> assertFalse(path, AppRoutes.resolve(path)!!.requiresLogin) }
    }

    @Test
    fun pathsOpenUnderTheirTabAndUnknownOnesFallToThePlaceholder() {
        assertEquals(NavigationRoot.Profile, AppRoutes.resolveNavigationTarget("/login")!!.root)
        assertEquals(NavigationRoot.Home, AppRoutes.resolveNavigationTarget("yyp://checkin")!!.root)
        assertEquals(
            "/vocabulary-notebook",
            AppRoutes.resolveNavigationTarget("https://links.example/app/vocabulary-notebook")!!.route!!.productPath,
        )
        assertEquals("你好", AppRoutes.resolve("/translate?text=%E4%BD%A0%E5%A5%BD")!!.queryValue("text"))
        // A link with no path keeps its whole query, even where a value holds a slash.
        assertEquals("/?redirect=/checkin", AppRoutes.normalize("https://links.example?redirect=/checkin"))
        assertNull(AppRoutes.resolve("/no/such/page"))
        assertEquals("/no/such/page", AppRoutes.resolveOrPlaceholder("/no/such/page").productPath)
    }
}
