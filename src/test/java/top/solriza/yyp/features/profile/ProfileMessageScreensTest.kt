/*
 * Checks the notification list, the notification detail route and the like messages against the
 * stub server. The list test opens one notification and then marks all read, checking each step
 * both through the callback and by fetching notifications from the stub. The route test needs no
 * server: it turns an item into a product path, resolves it and reads the item back. The likes
 * test records opened routes to show that a like without a check-in opens nothing.
 */
package top.solriza.yyp.features.profile

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(AndroidJUnit4::class)
class ProfileMessageScreensTest {
    // A fresh stub per test: reading notifications changes them.
    @get:Rule
    val server = StubServerRule()

    @get:Rule
    val compose = createHostedComposeRule()

    private val session = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    private fun waitForText(text: String) = compose.waitUntil(timeoutMillis = 30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun openingANotificationMarksItReadAndReadAllClearsTheRest() {
        // Set by the screen's callback; it stays null until a notification is opened.
        var opened: ProfileNotificationItem? = null
        compose.setContent { ProfileNotificationListScreen(session, onBack = {}, onOpenNotification = { opened = it }) }
        waitForText("新功能上线")
        compose.onNodeWithText("新功能上线").performClick()
        compose.waitUntil(timeoutMillis = 30_000) { opened != null }
        // The callback already receives the item marked read.
        assertTrue(opened!!.isRead)
        val afterOpen = runBlocking { ProfileService().fetchNotifications(session, 1, 20) }.items
        // After opening, the stub lists three notifications with only the middle one unread,
        // leaving one for read-all to clear.
        assertEquals(listOf(true, false, true), afterOpen.map { it.isRead })

        compose.onNodeWithText(AppStrings.get(R.string.profile_notifications_read_all)).performClick()
        // The shell_c7e992d2d0cf text confirms read-all finished before the stub is asked again.
        waitForText(AppStrings.get(R.string.shell_c7e992d2d0cf))
        assertTrue(runBlocking { ProfileService().fetchNotifications(session, 1, 20) }.items.all { it.isRead })
    }

    @Test
    fun notificationDetailRouteCarriesTheWholeItem() {
        // The title and body carry &, %, + and a newline so the round trip also covers characters
        // that need escaping in a path.
        val item = ProfileNotificationItem(7, "活动 & 通知", "第一行\n100% 完成 a+b", "system", true, "2026-09-02T10:00:00", "2026-09-01T08:00:00", "")
        // !! fails the test when the path resolves to no route.
        val route = AppRoutes.resolve(profileNotificationDetailProductPath(item))!!
        assertTrue(route.requiresLogin)
        // The data-class equality holds only if every field, string and flag alike, comes back
        // unchanged.
        assertEquals(item, route.profileNotificationItemFromRoute())
    }

    @Test
    fun likesOpenTheLikedCheckinOrExplainWhyNot() {
        val opened = mutableListOf<String>()
        compose.setContent { ProfileLikeMessageListScreen(session, onBack = {}, onOpenTarget = { opened += it }) }
        waitForText("阿明")
        compose.onNodeWithText("阿明").performClick()
        // Tapping the first like opens the liked check-in's detail path.
        assertEquals(listOf("/checkin/detail?uuid=6f1d2a40-8c3e-4b7a-9e21-0d5c7b3a9104"), opened)
        // The third like has no check-in and no nickname.
        compose.onNodeWithText(AppStrings.get(R.string.shell_8be21fe2c320)).performClick()
        // The shell_11e7c6090f16 text is the explanation shown instead of opening anything.
        waitForText(AppStrings.get(R.string.shell_11e7c6090f16))
        // Still one route, so the third like opened nothing.
        assertEquals(1, opened.size)
    }
}
