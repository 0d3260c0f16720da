/*
 * Parses one home section from JSON into card references keyed by entry id, then resolves them
 * against a map of entries to build a HomeSectionConfig. resolvedSection supplies built-in cards
 * for Checkin and QuickForm layouts when the JSON lists none. It drops any reference whose entry
 * is missing from the map.
 */
package top.solriza.yyp.features.home

import androidx.annotation.StringRes
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class HomeSectionPayload(
    val id: String,
    val title: String? = null,
    val subtitle: String? = null,
    val layout: HomeSectionLayout,
    val placement: HomeSectionPlacement,
    val cards: List<HomeCardReferenceConfig>,
    @param:StringRes val titleResource: Int = 0,
    @param:StringRes val subtitleResource: Int = 0,
) {
    fun resolvedSection(entriesById: Map<String, HomeEntry>): HomeSectionConfig? {
        // Only an empty card list falls back to the layout's defaults; a non-empty list is used as
        // given, even when none of its ids resolve.
        val effectiveCards = cards.ifEmpty { defaultCardsFor(layout) }
        // References whose entryId is absent from entriesById are skipped, so the two QuickForm
        // defaults can shrink to one card here.
        val resolvedCards = effectiveCards.mapNotNull { reference ->
            entriesById[reference.entryId]?.let { entry ->
                HomeCardConfig(
                    entry = entry,
                    size = reference.size,
                    variant = reference.variant,
                )
            }
        }
        // Returns null when no card resolved.
        return resolvedCards.takeIf(List<HomeCardConfig>::isNotEmpty)?.let {
            HomeSectionConfig(
                id = id,
                title = title.orEmpty(),
                subtitle = subtitle.orEmpty(),
                layout = layout,
                placement = placement,
                cards = it,
                titleResource = titleResource,
                subtitleResource = subtitleResource,
            )
        }
    }

    companion object {
        /**
         * Blank titles and subtitles are stored as empty strings rather than null.
         */
        fun fromJson(json: JSONObject): HomeSectionPayload =
            HomeSectionPayload(
                id = json.optFlexibleString("id"),
                title = json.optFlexibleString("title").ifBlank { "" },
                subtitle = json.optFlexibleString("subtitle").ifBlank { "" },
                layout = json.optFlexibleString("layout").toHomeSectionLayout(),
                placement = json.optFlexibleString("placement").toHomeSectionPlacement(),
                cards = json.optJSONArray("cards").toJsonObjects().mapNotNull { cardJson ->
                    val entryId = cardJson.optFlexibleString("entryId")
                    // Card entries with a blank entryId are dropped before any lookup happens.
                    entryId.takeIf(String::isNotBlank)?.let {
                        // A blank variant falls back to the cardStyle key before conversion.
                        HomeCardReferenceConfig(
                            entryId = it,
                            size = cardJson.optFlexibleString("size").toHomeCardSize(),
                            variant = cardJson.optFlexibleString("variant")
                                .ifBlank { cardJson.optFlexibleString("cardStyle") }
                                .toHomeCardVariant(),
                        )
                    }
                },
            )

        /**
         * These built-in cards are used only when a payload lists no cards; layouts without
         * defaults yield an empty list, which resolves to no section.
         */
        private fun defaultCardsFor(layout: HomeSectionLayout): List<HomeCardReferenceConfig> =
            when (layout) {
                HomeSectionLayout.Checkin -> listOf(
                    HomeCardReferenceConfig("checkin", HomeCardSize.Full, HomeCardVariant.Soft),
                )

                HomeSectionLayout.QuickForm -> listOf(
                    HomeCardReferenceConfig("translate", HomeCardSize.Compact, HomeCardVariant.Tool),
                    HomeCardReferenceConfig("dictionary", HomeCardSize.Compact, HomeCardVariant.Tool),
                )

                HomeSectionLayout.CardGrid,
                HomeSectionLayout.FeatureMixed,
                HomeSectionLayout.SingleBanner,
                -> emptyList()
            }
    }
}
