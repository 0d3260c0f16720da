/*
 * Splits home notices into plain notices and spotlight banners, both typed HomeNotice.
 */
package top.solriza.yyp.features.home

data class HomeBannerGroups(
    val notices: List<HomeNotice>,
    val spotlightBanners: List<HomeNotice>,
) {
    companion object {
        /**
         * Shared instance with both lists empty.
         */
        val empty = HomeBannerGroups(
            notices = emptyList(),
            spotlightBanners = emptyList(),
        )
    }
}
