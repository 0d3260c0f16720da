package top.solriza.yyp.features.home

import java.io.UnsupportedEncodingException
import top.solriza.yyp.core.auth.AuthSession

/** Fetches the homepage data for a session. */
interface HomeDataService {
    /**
     * Only the check-in summary accepts a null session; the other fetches require one.
     */
    suspend fun fetchCheckinSummary(session: AuthSession?): HomeCheckinSummary
    suspend fun fetchUserInfo(session: AuthSession): HomeUserInfo
    suspend fun fetchConfiguration(session: AuthSession): HomeConfiguration
    @Throws(UnsupportedEncodingException::class)
    suspend fun fetchHomeBanners(session: AuthSession): HomeBannerGroups
}
