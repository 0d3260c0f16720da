package top.solriza.yyp.features.audio

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.testing.MediaSessionServiceRule
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

@RunWith(RobolectricTestRunner::class)
class AudioContentDetailScreenTest {
    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 1)
    val compose = createHostedComposeRule()

    private val user = AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat")

    private fun show(uuid: String, session: AuthSession?, onRequireVip: () -> Unit = {}, onRequireLogin: () -> Unit = {}) {
        compose.setContent {
            AudioContentDetailScreen(
                session = session,
                uuid = uuid,
                accessToken = "",
                onBack = {},
                onRequireVip = onRequireVip,
                onRequireLogin = onRequireLogin,
            )
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("收藏")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signedInUserOpenedWithoutTokenSavesAFavouriteAndLoopsASentence() {
        var loginAsked = 0
        show("voice-market", user, onRequireLogin = { loginAsked++ })
        compose.onNodeWithText("老板，这些菜多少钱一斤？").assertExists()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("取消收藏")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, loginAsked)
        assertTrue(runBlocking { AudioContentService().fetchFavoriteState(user, "voice-market") }.isFavorite)

        compose.onAllNodesWithContentDescription("播放本句")[0].performClick()
        compose.onNodeWithContentDescription("暂停本句").assertExists()
        compose.onNodeWithText("单句循环 1/1").assertExists()
    }

    @Test
    fun guestFavouriteAsksForLoginAndMembersOnlyPlayAsksForMembership() {
        var loginAsked = 0
        var vipAsked = 0
        show("voice-rain", null, onRequireVip = { vipAsked++ }, onRequireLogin = { loginAsked++ })
        compose.onNodeWithText("该内容为会员专享，开通会员后即可收听").assertExists()
        compose.onNodeWithContentDescription("收藏").performClick()
        compose.onNodeWithText("开通会员").performClick()
        assertEquals(1, loginAsked)
        assertEquals(1, vipAsked)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
