/*
 * Wraps the app's API client with calls that fetch bucket summaries, paged character and word
 * lists and random samples for the crat character and word endpoints. Each method builds a GET
 * path, passes the caller's session (which may be null), and calls requireJsonData with two
 * localized strings. It then hands the data to the matching result type's fromJson. The only state
 * is the injected client, so calls can be made in any order.
 */
package top.solriza.yyp.features.crat

import java.net.URLEncoder
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient

class CratService(
    private val apiClient: ApiClient = ApiClient(),
) {
    /**
     * The character and word bucket fetches differ only in endpoint path and localized strings.
     */
    suspend fun fetchCharBuckets(session: AuthSession?): CratBucketResult =
        CratBucketResult.fromJson(
            apiClient.getApiResponse("/api/crat-char/buckets", session = session).requireJsonData(
                AppStrings.get(R.string.learning_crat_service_d3ca0ad5),
                AppStrings.get(R.string.learning_crat_service_6453484e),
            ),
        )

    suspend fun fetchWordBuckets(session: AuthSession?): CratBucketResult =
        CratBucketResult.fromJson(
            apiClient.getApiResponse("/api/crat-word/buckets", session = session).requireJsonData(
                AppStrings.get(R.string.learning_crat_service_a60a7b46),
                AppStrings.get(R.string.learning_crat_service_dac8d8c8),
            ),
        )

    /**
     * Page and size are clamped to at least 1, so page 0 becomes 1. The sort value is trimmed and
     * lowercased and then whitelisted: " PDF " sends "pdf", and any other value, including an
     * empty one, falls back to "common".
     */
    suspend fun fetchChars(
        session: AuthSession?,
        page: Int,
        pageSize: Int = PageSize,
        sort: String = "common",
    ): CratCharListResult =
        CratCharListResult.fromJson(
            apiClient.getApiResponse(
                "/api/crat-char/list?page=${page.coerceAtLeast(1)}" +
                    "&pageSize=${pageSize.coerceAtLeast(1)}" +
                    "&sort=${when (sort.trim().lowercase()) {
                        "pdf" -> "pdf"
                        else -> "common"
                    }}",
                session = session,
            ).requireJsonData(
                AppStrings.get(R.string.learning_crat_learning_view_models_87a00363),
                AppStrings.get(R.string.learning_crat_service_40c016fb),
            ),
        )

    /**
     * The whitelist is reversed here: only "common" (after trimming and lowercasing) is sent as
     * given, and every other value becomes "pdf", which is also the default.
     */
    suspend fun fetchWords(
        session: AuthSession?,
        page: Int,
        pageSize: Int = PageSize,
        sort: String = "pdf",
    ): CratWordListResult =
        CratWordListResult.fromJson(
            apiClient.getApiResponse(
                "/api/crat-word/list?page=${page.coerceAtLeast(1)}" +
                    "&pageSize=${pageSize.coerceAtLeast(1)}" +
                    "&sort=${when (sort.trim().lowercase()) {
                        "common" -> "common"
                        else -> "pdf"
                    }}",
                session = session,
            ).requireJsonData(
                AppStrings.get(R.string.learning_crat_learning_view_models_d789a760),
                AppStrings.get(R.string.learning_crat_service_88ba5b82),
            ),
        )

    suspend fun fetchSample(
        session: AuthSession?,
        mode: CratSampleMode,
    ): CratSampleResult {
        // Any mode other than Char goes to the word endpoint.
        val endpoint = if (mode == CratSampleMode.Char) {
            "/api/crat-char/sample"
        } else {
            "/api/crat-word/sample"
        }
        // Timestamp parameter keeps each sample request from being served from a cache
        val cacheBust = System.currentTimeMillis()
        // The sample count comes from the mode, and the mode is also handed to fromJson along with
        // the data.
        return CratSampleResult.fromJson(
            apiClient.getApiResponse(
                "$endpoint?count=${mode.sampleCount}&_=$cacheBust",
                session = session,
            ).requireJsonData(
                AppStrings.get(
                    if (mode == CratSampleMode.Char) {
                        R.string.learning_crat_service_3beec6ed
                    } else {
                        R.string.learning_crat_service_08ae7228
                    },
                ),
                AppStrings.get(R.string.learning_crat_service_6104e35e),
            ),
            mode,
        )
    }

    companion object {
        /**
         * Default page size used by both list fetches.
         */
        const val PageSize = 100

        /**
         * Trims the value before encoding it as UTF-8. URLEncoder turns spaces into "+" and a
         * literal "+" into "%2B", so the replace only changes spaces: " a b " becomes "a%20b".
         */
        fun encodeQuery(value: String): String =
            URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
    }
}
