package top.solriza.yyp.features.home

/**
 * What the home screen shows. Notices the user closed stay in [notices] and are left out through
 * [dismissedNoticeIds]; [configMessage] is the retry bar's text while a configuration problem is
 * shown.
 */
data class HomeUiState(
    val configuration: HomeConfiguration,
    val recentlyUsedItems: List<HomeRecentlyUsedItem>,
    val notices: List<HomeNotice> = emptyList(),
    val dismissedNoticeIds: Set<String> = emptySet(),
    val spotlightBanners: List<HomeNotice> = emptyList(),
    val checkinSummary: HomeCheckinSummary = HomeCheckinSummary.empty,
    val userInfo: HomeUserInfo = HomeUserInfo.empty,
    val configMessage: String? = null,
)
