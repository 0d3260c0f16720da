/*
 * Calls HomeService against a class-wide StubServerRule server. As a guest, with a null session,
 * it loads the configuration, banners and the day's check-in. With a session it loads the user
 * record. Each suspend call runs under runBlocking.
 */
package top.solriza.yyp.features.home

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.testing.StubServerRule

/** HomeService against the stub: what a guest loads, and the signed-in user's record. */
@RunWith(RobolectricTestRunner::class)
class HomeServiceTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val service = HomeService()

    @Test
    fun guestGetsTheServedConfigurationNoticesBannersAndTodaysCheckin() = runBlocking {
        val configuration = service.fetchConfiguration(null)
        // The served configuration has to enable remote use for this build's client version, and
        // its sections resolve to these seven ids in this order.
        assertTrue(configuration.isEnabledForRemoteUse(AppConfig.clientVersion))
        assertEquals(
            listOf("checkin", "learning-foundation", "quick-form", "weekly-picks", "common-tools", "practice-tools", "listening-video"),
            configuration.resolvedSections().map { it.id },
        )

        // Items with an image are spotlight banners, the others go to the notice bar.
        val groups = service.fetchHomeBanners(null)
        assertEquals(listOf("notice-songs-2026-07"), groups.notices.map { it.uuid })
        // Only spotlight items with isSpotlightDisplayable set are compared, so any item that
        // cannot be shown is dropped before the check.
        assertEquals(listOf("banner-crat", "banner-poetry"), groups.spotlightBanners.filter { it.isSpotlightDisplayable }.map { it.uuid })

        val summary = service.fetchCheckinSummary(null)
        // The day's check-in gives a non-blank Cantonese line and a sound URL that starts with
        // http.
        assertTrue(summary.cantonese.isNotBlank() && summary.sound.startsWith("http"))
    }

    @Test
    fun userInfoIsTheSignedInUsersRecord() = runBlocking {
        val info = service.fetchUserInfo(AuthSession("seed-openid-1", "seed-token-1", "", "", "wechat"))
        // This session's record reports 3 check-in days, the figure HomeScreenTest expects to see
        // on screen.
        assertEquals(3, info.days)
        assertEquals("wechat", info.loginType)
    }
}
