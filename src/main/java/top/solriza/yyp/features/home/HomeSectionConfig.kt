/*
 * Holds a resolved home section and its cards, and works out which title and subtitle text to
 * show. It also decides which cards remain once a configuration checks them against a client
 * version.
 */
package top.solriza.yyp.features.home

import androidx.annotation.StringRes
import top.solriza.yyp.core.localization.AppStrings

data class HomeSectionConfig(
    val id: String,
    val title: String,
    val subtitle: String,
    val layout: HomeSectionLayout,
    val placement: HomeSectionPlacement,
    val cards: List<HomeCardConfig>,
    @param:StringRes val titleResource: Int = 0,
    @param:StringRes val subtitleResource: Int = 0,
) {
    /**
     * A nonzero titleResource takes precedence over title; a result that is blank after trimming
     * yields null.
     */
    val displayTitle: String?
        get() = (if (titleResource == 0) title else AppStrings.get(titleResource)).trim()
            .takeIf(String::isNotEmpty)

    // A subtitle is only shown beneath a visible title.
    val displaySubtitle: String?
        get() = (if (subtitleResource == 0) subtitle else AppStrings.get(subtitleResource)).trim()
            .takeIf { it.isNotEmpty() && displayTitle != null }

    fun visibleSection(
        configuration: HomeConfiguration,
        clientVersion: String,
    ): HomeSectionConfig? {
        val visible = cards.filter { card -> configuration.allows(card.entry, clientVersion) }
        // A quick form is hidden unless all of its cards are allowed.
        if (layout == HomeSectionLayout.QuickForm && visible.size != cards.size) {
            return null
        }
        // A section left with no allowed cards becomes null; otherwise a copy keeps only the
        // allowed cards, in their original order.
        return visible.takeIf(List<HomeCardConfig>::isNotEmpty)?.let { copy(cards = it) }
    }
}
