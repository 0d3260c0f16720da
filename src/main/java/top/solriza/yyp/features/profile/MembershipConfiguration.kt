/*
 * Builds a membership configuration from a JSON object, reading title, summary and rights under
 * alternative keys, turning products into plans, keeping only valid ones and choosing the plan to
 * preselect. Display getters fall back to localized strings when title or summary is blank, and
 * empty is the default when no JSON is given.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class MembershipConfiguration(
    val title: String,
    val summary: String,
    val rights: List<String>,
    val plans: List<MembershipPlan>,
    val selectedIndex: Int,
    val countDownDesc: String,
) {
    /**
     * Whitespace-only titles count as blank too and also fall back to the localized string.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.shell_c1ab0d1c52cf) }

    val displaySummary: String
        get() = summary.ifBlank { AppStrings.get(R.string.shell_472d11e9bcd4) }

    companion object {
        /**
         * A getter, so each access builds a new instance; with no plans, selectedIndex 0 points at
         * nothing, so plans must be checked before indexing.
         */
        val empty: MembershipConfiguration
            get() = MembershipConfiguration(
                title = "",
                summary = "",
                rights = emptyList(),
                plans = emptyList(),
                selectedIndex = 0,
                countDownDesc = "",
            )

        fun fromJson(json: JSONObject?): MembershipConfiguration {
            json ?: return empty
            // The recommended product id may arrive under any of these keys.
            val recommended = json.optFlexibleString("recomand")
                .ifBlank { json.optFlexibleString("recommand") }
                .ifBlank { json.optFlexibleString("recommendedProductId") }
                .ifBlank { json.optFlexibleString("recommendedProductID") }
            // Each plan is given the recommended id so it can mark itself; invalid plans are
            // dropped after mapping, so selectedIndex refers to positions in the filtered list.
            val plans = json.optJSONArray("products")
                .asObjectList()
                .map { MembershipPlan.fromJson(it, recommended) }
                .filter { it.isValid }
            // The first plan whose id matches or that is flagged recommended wins; e.g. plans p1,
            // p2, p3 with recommended p2 give 1, and no match gives 0.
            val selectedIndex = plans.indexOfFirst { it.id == recommended || it.isRecommended }
                .takeIf { it >= 0 }
                ?: 0
            return MembershipConfiguration(
                title = json.optFlexibleString("name").ifBlank { json.optFlexibleString("title") },
                summary = json.optFlexibleString("desc").ifBlank { json.optFlexibleString("description") },
                rights = json.optJSONArray("rights").asStringList(),
                plans = plans,
                selectedIndex = selectedIndex,
                countDownDesc = json.optFlexibleString("countDownDesc"),
            )
        }
    }
}
