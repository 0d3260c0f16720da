/*
 * Looks up dictionary entries for up to ten characters. The lookup method trims and checks the
 * input, URL-encodes it into the query, and lets the API client send the request with guest access
 * allowed. It then unwraps the response's data object and passes it to the companion parser. The
 * parser walks an outer list of per-character groups and each group's inner list, building groups
 * of pinyin and meaning entries.
 */
package top.solriza.yyp.features.jyutping

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.optFlexibleString

class JyutpingService(
    private val apiClient: ApiClient = ApiClient()
) {
    /**
     * The lookup page is open to everyone, so a signed-out lookup goes out with the guest headers.
     */
    suspend fun lookup(characters: String, session: AuthSession?): List<JyutpingCharacterGroup> {
        // Trimming first keeps surrounding whitespace out of both checks. The ten-character limit
        // counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as
        // two.
        val trimmed = characters.trim()
        // Blank input is rejected before any request is made.
        if (trimmed.isEmpty()) throw ApiException(AppStrings.get(R.string.learning_jyutping_screen_55dfad95))
        // The lookup accepts at most ten characters.
        if (trimmed.length > 10) throw ApiException(AppStrings.get(R.string.learning_jyutping_screen_974c73d8))
        // Each Chinese character becomes percent-encoded UTF-8 bytes, usually three per character,
        // and URLEncoder turns inner spaces into plus signs.
        val encoded = URLEncoder.encode(trimmed, Charsets.UTF_8.name())
        val response = apiClient.getApiResponse(
            path = "/api/dictionary/getListByCharacter?characters=$encoded",
            session = session,
            allowGuest = true
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.learning_jyutping_screen_903e45ab),
            missingFallback = AppStrings.get(R.string.learning_jyutping_service_9459aff0)
        )
        return parseLookupPayload(data)
    }

    companion object {
        /**
         * For example, {"list":[{"character":"x","list":[{"pinyin":"p","meaning":"m"}]}]} yields
         * one group for "x" with a single entry.
         */
        internal fun parseLookupPayload(data: JSONObject): List<JyutpingCharacterGroup> {
            // A missing or non-array list gives an empty result rather than an error.
            val list = data.optJSONArray("list") ?: JSONArray()
            return buildList {
                for (index in 0 until list.length()) {
                    // Entries that are not JSON objects are skipped.
                    val group = list.optJSONObject(index) ?: continue
                    // A group whose inner list is missing is still added, with no entries.
                    add(
                        JyutpingCharacterGroup(
                            character = group.optFlexibleString("character"),
                            entries = parseEntries(group.optJSONArray("list") ?: JSONArray())
                        )
                    )
                }
            }
        }

        private fun parseEntries(entries: JSONArray): List<JyutpingEntry> {
            return buildList {
                for (index in 0 until entries.length()) {
                    // Non-object entries are skipped.
                    val entry = entries.optJSONObject(index) ?: continue
                    add(
                        JyutpingEntry(
                            pinyin = entry.optFlexibleString("pinyin"),
                            meaning = entry.optFlexibleString("meaning")
                        )
                    )
                }
            }
        }
    }
}
