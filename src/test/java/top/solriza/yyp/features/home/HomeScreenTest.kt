package top.solriza.yyp.features.home

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.rememberAppToastHostState
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule
import top.solriza.yyp.ui.SolriZaTheme

/** The home tab as the app shows it, loading from the stub. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    @get:Rule
    val compose = createHostedComposeRule()

    // As SolriZaApp hosts the tab: in the app theme, with a toast host.
    private fun showHome(session: AuthSession?, onOpenRoute: (AppRoute) -> Unit = {}) = compose.setContent {
        SolriZaTheme {
            CompositionLocalProvider(LocalAppToastHostState provides rememberAppToastHostState()) {
                HomeScreen(session = session, onOpenRoute = onOpenRoute, onOpenProfile = {})
            }
        }
    }

    private fun ComposeContentTestRule.waitForText(text: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signedInUserSeesServedSectionsNoticeAndCheckinDays() {
        val session = AuthSession("seed-openid-1", "seed-token-1", "粤语学习者", "", "wechat")
        showHome(session)

        compose.waitForText("本周推荐")
        compose.waitForText("粤拼歌词新增《海阔天空》")
        compose.waitForText("已打卡 3 天")
        compose.waitForText("每日一句")
        compose.onNodeWithText("粤语学习者").assertExists()
    }

    @Test
    fun guestLoginChipOpensTheLoginRoute() {
        val opened = mutableListOf<AppRoute>()
        showHome(null) { opened += it }

        compose.onNodeWithText("登录").performClick()
        compose.runOnIdle { assertEquals(listOf("/login"), opened.map { it.productPath }) }
    }
}
