package top.solriza.yyp.features.cantonesebook

import java.net.URLEncoder
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.features.audio.AudioContentListPromotion
import top.solriza.yyp.features.crat.toJsonObjectList

/**
 * The Cantonese book (hambaanglaang) backend: the paged book list, its header promotion and a
 * book's detail.
 */
class CantoneseBookService(
    private val apiClient: ApiClient = ApiClient()
) {
    /** Open to guests; the server answers guests with the first page only (isGuest). */
    suspend fun fetchList(session: AuthSession?, page: Int, pageSize: Int): CantoneseBookListResult {
        val data = apiClient.getApiResponse(
            path = "/api/hambaanglaangs?page=${page.coerceAtLeast(1)}&pageSize=${pageSize.coerceAtLeast(1)}",
            session = session,
            allowGuest = true
        ).requireJsonData(listFailure(), listFailure())
        return CantoneseBookListResult.fromJson(data)
    }

    /**
     * The first promotion with a title; one without a path is shown as a notice. Null when there
     * is none.
     */
    suspend fun fetchListHeaderPromotion(session: AuthSession?): AudioContentListPromotion? {
        val data = apiClient.getApiResponse(
            path = "/api/promotions?position=$PromotionPosition",
            session = session,
            allowGuest = true
        ).requireJsonData(listFailure(), listFailure())
        return data.optJSONArray("list").toJsonObjectList()
            .map(AudioContentListPromotion::fromJson)
            .firstOrNull { it.isInformationalDisplayable }
    }

    /** The book's access token is sent only when there is one; the server decides needVip from it. */
    suspend fun fetchDetail(session: AuthSession?, uuid: String, accessToken: String): CantoneseBookDetail {
        val normalizedUuid = uuid.trim()
        if (normalizedUuid.isEmpty()) throw ApiException(detailFailure())
        val token = accessToken.trim()
        val path = "/api/hambaanglaangs/detail/${encode(normalizedUuid)}" +
            if (token.isEmpty()) "" else "?accessToken=${encode(token)}"
        val data = apiClient.getApiResponse(path = path, session = session, allowGuest = true)
            .requireJsonData(detailFailure(), detailFailure())
        return CantoneseBookDetail.fromJson(data)
    }

    private fun listFailure(): String = AppStrings.get(R.string.learning_cantonese_book_screens_d5a79a1d)

    private fun detailFailure(): String = AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_8c4d505e)

    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

    private companion object {
        const val PromotionPosition = "cantonese-book"
    }
}
