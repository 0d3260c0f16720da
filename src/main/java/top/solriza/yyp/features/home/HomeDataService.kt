package top.solriza.yyp.features.home

import java.io.UnsupportedEncodingException
import top.solriza.yyp.core.auth.AuthSession

/** Fetches the homepage data for a session. */
interface HomeDataService {
    /**
     * Guests load the configuration, banners and check-in summary too; user info needs a session.
     */
    suspend fun fetchCheckinSummary(session: AuthSession?): HomeCheckinSummary
    suspend fun fetchUserInfo(session: AuthSession): HomeUserInfo
    suspend fun fetchConfiguration(session: AuthSession?): HomeConfiguration
    @Throws(UnsupportedEncodingException::class)
    suspend fun fetchHomeBanners(session: AuthSession?): HomeBannerGroups
}
