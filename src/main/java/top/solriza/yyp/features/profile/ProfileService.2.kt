/*
 * Wraps the backend endpoints for profile, favorites, notifications, likes, membership, payment
 * and redeem behind suspend calls that return parsed result objects or throw ApiException. Most
 * methods follow one path: requireSession rejects a missing or invalid session before any request,
 * inputs are trimmed, clamped or checked, queryString builds an encoded query, and the ApiClient
 * response goes through requireJsonData or requireSuccess before a model's fromJson parses it.
 * Four reads pass the session straight through without that check. The membership and payment
 * calls also turn some HTTP status codes into localized ApiException messages. The class holds no
 * state besides its ApiClient.
 */
package top.solriza.yyp.features.profile

import java.net.URLEncoder
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.core.payment.GooglePlayPurchasePayload
import top.solriza.yyp.core.payment.GooglePlayPurchaseTarget
import top.solriza.yyp.core.payment.WechatPaymentParams

/**
 * The ApiClient can be injected, so the same request code can run against another client; by
 * default each service instance builds its own.
 */
class ProfileService(
    private val apiClient: ApiClient = ApiClient(),
) {
    /**
     * Needs no session check. A response with a nonzero code yields
     * ProfileEntryConfiguration.Default instead of an error, while exceptions thrown by
     * getApiResponse itself still propagate to the caller.
     */
    suspend fun fetchEntryConfiguration(session: AuthSession?): ProfileEntryConfiguration {
        val response = apiClient.getApiResponse(
            path = "/api/common-data/key/my_page_entry",
            session = session,
        )
        if (response.code != 0) {
            return ProfileEntryConfiguration.Default
        }
        // Data that is not a JSON object reaches fromJson as null through the safe cast.
        return ProfileEntryConfiguration.fromJson(response.data as? JSONObject)
    }

    /**
     * Like the entry configuration this skips the session check, but a failed or data-less
     * response goes to requireJsonData with its two fallback messages instead of returning a
     * default.
     */
    suspend fun fetchUserRight(session: AuthSession?): ProfileUserRightInfo {
        val data = apiClient.getApiResponse(
            path = "/api/user-right/getRightInfo",
            session = session,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_9702c03a6b61),
            missingFallback = AppStrings.get(R.string.shell_01d90dd7ec1e),
        )
        return ProfileUserRightInfo.fromJson(data)
    }

    /**
     * Unlike fetchUserRight, this read requires a valid session before any request is made.
     */
    suspend fun fetchCurrentUser(session: AuthSession?): ProfileCurrentUserInfo {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_74e0a9fddf27),
        )
        val data = apiClient.getApiResponse(
            path = "/api/mpusers/getUser",
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_2743cdf86efe),
            missingFallback = AppStrings.get(R.string.shell_0d9987ce7a7c),
        )
        return ProfileCurrentUserInfo.fromJson(data)
    }

    /**
     * Audio content uses its own items endpoint with an optional categorySlug, and every other
     * category uses the general favorites endpoint with a category parameter.
     */
    suspend fun fetchFavorites(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        contentCategorySlug: String = "",
        page: Int,
        pageSize: Int,
    ): ProfileFavoriteListResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_db4da157c9d5),
        )
        // linkedMapOf keeps insertion order, so the query always reads page, pageSize, lang, then
        // the category key. Page 0 is sent as 1 and pageSize 40 as 29, the cap for this endpoint.
        val parameters = linkedMapOf(
            "page" to page.coerceAtLeast(1).toString(),
            "pageSize" to pageSize.coerceIn(1, 29).toString(),
            "lang" to "zh-cn",
        )
        val path = if (category == ProfileFavoriteCategory.AudioContent) {
            // A blank or all-space slug adds no parameter, so no categorySlug is sent at all.
            contentCategorySlug.trim().takeIf { it.isNotBlank() }?.let { slug ->
                parameters["categorySlug"] = slug
            }
            "/api/favorites/audio-content/items"
        } else {
            parameters["category"] = category.routeValue
            "/api/favorites"
        }
        // Example: page 2, pageSize 10 and a non-audio category whose routeValue is r give
        // "/api/favorites?page=2&pageSize=10&lang=zh-cn&category=r".
        val data = apiClient.getApiResponse(
            path = "$path?${queryString(parameters)}",
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_e439927d5338),
            missingFallback = AppStrings.get(R.string.shell_9eb6b6f9f040),
        )
        return ProfileFavoriteListResult.fromJson(data)
    }

    suspend fun deleteFavorite(
        session: AuthSession?,
        favoriteId: Int,
    ) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_4149d08ff01c),
        )
        // Ids of zero or below are rejected locally after the session check, so no DELETE is sent
        // for them.
        if (favoriteId <= 0) {
            throw ApiException(AppStrings.get(R.string.shell_1d47e04726ec))
        }
        // Only success is checked; the response body is never read.
        apiClient.deleteApiResponse(
            path = "/api/favorites/$favoriteId",
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_6ef09c0c5d70))
    }

    suspend fun fetchTranslateFavorites(
        session: AuthSession?,
        page: Int,
        pageSize: Int,
    ): TranslateFavoriteListResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_3184da4a48c0),
        )
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 30).toString(),
            ),
        )
        val data = apiClient.getApiResponse(
            path = "/api/user-translates?$query",
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_e2ee7d3c3db2),
            missingFallback = AppStrings.get(R.string.shell_7ec18ee63702),
        )
        return TranslateFavoriteListResult.fromJson(data)
    }

    suspend fun deleteTranslateFavorite(
        session: AuthSession?,
        uuid: String,
    ) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_4586fe92b69c),
        )
        // Trimming comes before the blank check, so "  " is rejected. The trimmed value is then
        // percent-encoded, so characters such as "/" stay inside one path segment.
        val trimmedUuid = uuid.trim()
        if (trimmedUuid.isBlank()) {
            throw ApiException(AppStrings.get(R.string.shell_16ed3204c20b))
        }
        apiClient.deleteApiResponse(
            path = "/api/user-translates/${trimmedUuid.encodeQueryValue()}",
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_c2b7198287cf))
    }

    suspend fun fetchNotifications(
        session: AuthSession?,
        page: Int,
        pageSize: Int,
    ): ProfileNotificationListResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_a4ff309f9886),
        )
        // Notifications allow up to 50 per page: pageSize 80 is sent as 50 and 0 as 1.
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 50).toString(),
            ),
        )
        val data = apiClient.getApiResponse(
            path = "/api/notifications/mine?$query",
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_58f4a252fc6d),
            missingFallback = AppStrings.get(R.string.shell_03441cddea82),
        )
        return ProfileNotificationListResult.fromJson(data)
    }

    suspend fun markNotificationRead(
        session: AuthSession?,
        id: Int,
    ) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_49d5575c5ba4),
        )
        // As with favorites, non-positive ids fail locally without a request.
        if (id <= 0) {
            throw ApiException(AppStrings.get(R.string.shell_89b593d8fcab))
        }
        apiClient.postApiResponse(
            path = "/api/notifications/mark-read",
            body = JSONObject().put("id", id),
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_5caff55c2d68))
    }

    /**
     * Uses the same session message as markNotificationRead and posts an empty JSON object as the
     * body.
     */
    suspend fun markAllNotificationsRead(session: AuthSession?) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_49d5575c5ba4),
        )
        apiClient.postApiResponse(
            path = "/api/notifications/mark-all-read",
            body = JSONObject(),
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_54ad1e047de4))
    }

    suspend fun fetchReceivedLikes(
        session: AuthSession?,
        page: Int,
        pageSize: Int,
    ): ProfileReceivedLikeListResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_85f59b19e14e),
        )
        // Received likes are capped at 30 per page, and page is raised to at least 1.
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 30).toString(),
            ),
        )
        val data = apiClient.getApiResponse(
            path = "/api/likes?$query",
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_5ae90fd05fd6),
            missingFallback = AppStrings.get(R.string.shell_170ba04a4672),
        )
        return ProfileReceivedLikeListResult.fromJson(data)
    }

    /**
     * Nickname and avatar values are passed unchanged to profileUpdateUserPayload; this method
     * does no trimming or validation of them.
     */
    suspend fun updateUserProfile(
        session: AuthSession?,
        nickname: String,
        avatarBase64: String = "",
        avatarExtName: String = "",
    ): ProfileUpdateUserResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_0b1d4ab9bcb3),
        )
        val payload = profileUpdateUserPayload(
            nickname = nickname,
            avatarBase64 = avatarBase64,
            avatarExtName = avatarExtName,
        ).toJson()
        val data = apiClient.postApiResponse(
            path = "/api/mpusers/updateUser",
            body = payload,
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_740e69fe7add),
            missingFallback = AppStrings.get(R.string.shell_3591087a670b),
        )
        return ProfileUpdateUserResult.fromJson(data)
    }

    /**
     * Posts an empty JSON object after the session check, and only the success of the response is
     * checked.
     */
    suspend fun deleteAccount(session: AuthSession?) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_9a88931d208d),
        )
        apiClient.postApiResponse(
            path = "/api/mpusers/delUser",
            body = JSONObject(),
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_3722a5327e3f))
    }

    /**
     * Unlike fetchEntryConfiguration, this configuration read treats a nonzero code as an error
     * rather than falling back to a default.
     */
    suspend fun fetchMembershipConfiguration(session: AuthSession?): MembershipConfiguration {
        val response = try {
            apiClient.getApiResponse(
                path = "/api/common-data/key/native_wechat_pay_products",
                session = session,
            )
        } catch (error: ApiHttpException) {
            // Only HTTP 400 is replaced with a localized message; every other ApiHttpException is
            // rethrown unchanged.
            if (error.statusCode == 400) {
                throw ApiException(AppStrings.get(R.string.shell_eb0e0937e83f))
            }
            throw error
        }

        if (response.code != 0) {
            // The server's displayMessage is preferred, and the localized fallback is used only
            // when it is blank.
            throw ApiException(response.displayMessage.ifBlank { AppStrings.get(R.string.shell_dfc70ff98d8e) })
        }
        return MembershipConfiguration.fromJson(response.data as? JSONObject)
    }

    /**
     * Same flow as fetchMembershipConfiguration against the Google Play product key, with its own
     * messages.
     */
    suspend fun fetchGooglePlayMembershipConfiguration(session: AuthSession?): MembershipConfiguration {
        val response = try {
            apiClient.getApiResponse(
                path = "/api/common-data/key/native_google_play_membership_products",
                session = session,
            )
        } catch (error: ApiHttpException) {
            if (error.statusCode == 400) {
                throw ApiException(AppStrings.get(R.string.shell_e319c37423c1))
            }
            throw error
        }

        if (response.code != 0) {
            throw ApiException(response.displayMessage.ifBlank { AppStrings.get(R.string.shell_e50212c4de02) })
        }
        return MembershipConfiguration.fromJson(response.data as? JSONObject)
    }

    suspend fun verifyGooglePlayPurchase(
        session: AuthSession?,
        plan: GooglePlayPurchaseTarget?,
        purchase: GooglePlayPurchasePayload,
    ): GooglePlayPurchaseVerificationResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_9cea0986f927),
        )

        // The try covers both the POST and requireJsonData, but only ApiHttpException is caught,
        // so any other exception passes through untouched.
        val data = try {
            apiClient.postApiResponse(
                path = "/api/google-play-billing/verify",
                body = googlePlayPurchaseVerifyPayload(plan, purchase),
                session = validSession,
            ).requireJsonData(
                successFallback = AppStrings.get(R.string.shell_a92d9c77ec1d),
                missingFallback = AppStrings.get(R.string.shell_0bb0a6e0a6ba),
            )
        } catch (error: ApiHttpException) {
            // Status 400 maps to one message, 401 and 403 share another, and any other status
            // rethrows the original exception.
            throw when (error.statusCode) {
                400 -> ApiException(AppStrings.get(R.string.shell_4ea262362730))
                401, 403 -> ApiException(AppStrings.get(R.string.shell_03f11b37ffd8))
                else -> error
            }
        }

        return GooglePlayPurchaseVerificationResult.fromJson(data)
    }

    /**
     * Checks run in a fixed order: session, then goods id, then the request, then isValid on the
     * parsed parameters, so an earlier failure prevents every later step.
     */
    internal suspend fun createNativeWechatPayment(
        session: AuthSession?,
        goodsId: String,
    ): WechatPaymentParams {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_3addad1fc7f0),
        )
        val trimmedGoodsId = goodsId.trim()
        if (trimmedGoodsId.isBlank()) {
            throw ApiException(AppStrings.get(R.string.shell_0a1d59343687))
        }

        val data = try {
            apiClient.postApiResponse(
                path = "/api/order/nativeWechatPay",
                body = JSONObject().put("goodsId", trimmedGoodsId),
                session = validSession,
            ).requireJsonData(
                successFallback = AppStrings.get(R.string.shell_1c93ca08814f),
                missingFallback = AppStrings.get(R.string.shell_8c9f04c3ca08),
            )
        } catch (error: ApiHttpException) {
            throw when (error.statusCode) {
                400 -> ApiException(AppStrings.get(R.string.shell_be2477216c92))
                401, 403 -> ApiException(AppStrings.get(R.string.shell_c235348b8177))
                else -> error
            }
        }

        val payment = WechatPaymentParams.fromJson(data)
        // Parsed parameters that fail isValid are rejected here, so callers only ever receive
        // parameters that passed it.
        if (!payment.isValid()) {
            throw ApiException(AppStrings.get(R.string.shell_dc27eb2ee997))
        }
        return payment
    }

    suspend fun fetchOrders(
        session: AuthSession?,
        page: Int,
        pageSize: Int,
    ): MembershipOrderPage {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_f5c6dc235456),
        )
        // Orders are capped at 30 per page, and page is raised to at least 1.
        val query = queryString(
            linkedMapOf(
                "page" to page.coerceAtLeast(1).toString(),
                "pageSize" to pageSize.coerceIn(1, 30).toString(),
            ),
        )
        val response = apiClient.getApiResponse(
            path = "/api/order/list?$query",
            session = validSession,
        )
        // requireSuccess is used instead of requireJsonData, so data that is missing or not an
        // object reaches fromJson as null.
        response.requireSuccess(AppStrings.get(R.string.shell_f365e03f3f90))
        return MembershipOrderPage.fromJson(response.data as? JSONObject)
    }

    suspend fun redeemCode(
        session: AuthSession?,
        code: String,
    ) {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_2ea8e5ef0347),
        )
        // Trimming comes before the blank check, so "  " is rejected locally and " abc " is sent
        // as "abc".
        val trimmedCode = code.trim()
        if (trimmedCode.isBlank()) {
            throw ApiException(AppStrings.get(R.string.shell_ed0850eab275))
        }
        apiClient.postApiResponse(
            path = "/api/redeem",
            body = JSONObject().put("code", trimmedCode),
            session = validSession,
        ).requireSuccess(AppStrings.get(R.string.shell_ad55263b5884))
    }

    suspend fun claimRedeemCode(
        session: AuthSession?,
        claimKey: String,
    ): RedeemClaimResult {
        val validSession = requireSession(
            session,
            AppStrings.get(R.string.shell_9bf8f55efe8e),
        )
        // A blank key is replaced rather than rejected: "  " is sent as "default", while " abc "
        // is sent as "abc".
        val data = apiClient.postApiResponse(
            path = "/api/redeem/claim",
            body = JSONObject().put("claimKey", claimKey.trim().ifBlank { "default" }),
            session = validSession,
        ).requireJsonData(
            successFallback = AppStrings.get(R.string.shell_02a21b5df7ee),
            missingFallback = AppStrings.get(R.string.shell_8dd2e629d890),
        )
        return RedeemClaimResult.fromJson(data)
    }

    /**
     * Throws when the session is null or its isValid is false. Each caller passes its own message,
     * so every action can report its own error.
     */
    private fun requireSession(
        session: AuthSession?,
        message: String,
    ): AuthSession {
        if (session == null || !session.isValid) {
            throw ApiException(message)
        }
        return session
    }

    /**
     * Each value is trimmed and pairs with blank values are dropped, so
     * {"page":"1","categorySlug":" "} gives "page=1". Keys and values are encoded with
     * encodeQueryValue and joined with "&" in map order. An empty or all-blank map yields "",
     * which leaves the path ending in "?".
     */
    private fun queryString(parameters: Map<String, String>): String {
        return parameters.mapNotNull { (key, value) ->
            val trimmedValue = value.trim()
            if (trimmedValue.isBlank()) {
                null
            } else {
                "${key.encodeQueryValue()}=${trimmedValue.encodeQueryValue()}"
            }
        }.joinToString("&")
    }

    // Spaces are sent as %20 instead of the form-encoded "+".
    private fun String.encodeQueryValue(): String {
        // URLEncoder first turns a literal "+" into "%2B", so the replace only rewrites spaces.
        // For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        return URLEncoder.encode(this, Charsets.UTF_8.name())
            .replace("+", "%20")
    }
}
