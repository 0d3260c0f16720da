package top.solriza.yyp.features.home

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiResponse
import top.solriza.yyp.core.network.getApiDefaultNetworkErrorMessage

/**
 * The home page's backend calls. Guests (guest/guest headers) load the configuration, the notices
 * and banners and today's check-in summary; user info is only asked for with a signed-in session.
 */
class HomeService(
    private val apiClient: ApiClient = ApiClient(),
) : HomeDataService {
    override suspend fun fetchConfiguration(session: AuthSession?): HomeConfiguration =
        HomeConfiguration.fromJson(
            apiClient.getApiResponse(ConfigurationPath, session = session, allowGuest = true).requireData(),
        )

    override suspend fun fetchHomeBanners(session: AuthSession?): HomeBannerGroups {
        val path = "/api/promotions?position=${URLEncoder.encode(PromotionPosition, Charsets.UTF_8.name())}"
        val response = apiClient.getApiResponse(path, session = session, allowGuest = true)
        response.requireSuccess(getApiDefaultNetworkErrorMessage())
        // The items come as data itself or as data.list, as the other promotion lists do.
        val data = response.data
        val items = (data as? JSONArray ?: (data as? JSONObject)?.optJSONArray("list"))
            .toJsonObjects()
            .map(HomeNotice::fromJson)
        // Items with an image are spotlight banners; the others are text notices for the notice bar.
        val (banners, notices) = items.partition { it.imageUrl.isNotBlank() }
        return HomeBannerGroups(notices = notices, spotlightBanners = banners)
    }

    override suspend fun fetchCheckinSummary(session: AuthSession?): HomeCheckinSummary =
        HomeCheckinSummary.fromJson(
            apiClient.getApiResponse(CheckinSummaryPath, session = session, allowGuest = true).requireData(),
        )

    override suspend fun fetchUserInfo(session: AuthSession): HomeUserInfo =
        HomeUserInfo.fromJson(apiClient.getApiResponse(UserInfoPath, session = session).requireData())

    private fun ApiResponse.requireData(): JSONObject =
        requireJsonData(getApiDefaultNetworkErrorMessage(), AppStrings.get(R.string.shell_cf77a00e54c8))

    private companion object {
        // Read like the profile page's my_page_entry key.
        const val ConfigurationPath = "/api/common-data/key/home_page_entry"
        const val PromotionPosition = "home"
        const val CheckinSummaryPath = "/api/checkins/summary"
        const val UserInfoPath = "/api/mpusers/getUser"
    }
}
