/*
 * Describes one home-screen entry, built either from the bundled catalog through the secondary
 * constructor or from a JSON object through fromJson. Display text uses string resources when
 * their ids are nonzero, and otherwise the stored text. route, configurationPaths and
 * recentlyUsedItem are recomputed from productPath and the other fields each time they are read.
 */
package top.solriza.yyp.features.home

import androidx.annotation.StringRes
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.routing.AppRoute
import top.solriza.yyp.core.routing.AppRoutes

/**
 * A resource id of 0 means the plain title or subtitle is used; the other optional fields default
 * to empty strings, Blue and Standard.
 */
data class HomeEntry(
    val id: String,
    val title: String,
    val subtitle: String,
    val productPath: String,
    val legacyPaths: List<String> = emptyList(),
    val iconPreset: String = "",
    val iconUrl: String = "",
    val tone: HomeEntryTone = HomeEntryTone.Blue,
    val kind: HomeEntryKind = HomeEntryKind.Standard,
    val unavailableMessage: String = "",
    val minAppVersion: String = "",
    val maxAppVersion: String = "",
    @param:StringRes val titleResource: Int = 0,
    @param:StringRes val subtitleResource: Int = 0,
) {
    /**
     * The bundled catalog's form (HomeCatalog): the status line is the subtitle, routeKey the
     * product path and wechatPaths the mini-program pages it stands for. fallbackRouteKey equals
     * id in every catalog entry, so it is not kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        id: String,
        title: String,
        status: String,
        routeKey: String,
        wechatPaths: List<String> = emptyList(),
        fallbackRouteKey: String,
        tone: HomeEntryTone,
        kind: HomeEntryKind = HomeEntryKind.Standard,
        @StringRes titleRes: Int,
        @StringRes statusRes: Int,
    ) : this(
        id = id,
        title = title,
        subtitle = status,
        productPath = routeKey,
        legacyPaths = wechatPaths,
        tone = tone,
        kind = kind,
        titleResource = titleRes,
        subtitleResource = statusRes,
    )

    /**
     * A nonzero titleResource is looked up first. A blank result falls back to title, then to the
     * resolved route's title, then to a fixed string resource. For example, with titleResource 0,
     * a blank title and a productPath whose route is titled "Radio", the result is "Radio".
     */
    val displayTitle: String
        get() = (if (titleResource == 0) title else AppStrings.get(titleResource))
            .ifBlank { title }
            .ifBlank { route?.title.orEmpty() }
            .ifBlank { AppStrings.get(R.string.media_35563060dc88) }

    /**
     * Unlike displayTitle there is no blank fallback, so a nonzero subtitleResource is used even
     * if its string is blank.
     */
    val displaySubtitle: String
        get() = if (subtitleResource == 0) subtitle else AppStrings.get(subtitleResource)

    /**
     * Null when AppRoutes.resolve has no route for productPath.
     */
    val route: AppRoute?
        get() = AppRoutes.resolve(productPath)

    /**
     * productPath always comes first, followed by legacyPaths in their given order; duplicates are
     * kept.
     */
    val configurationPaths: List<String>
        get() = listOf(productPath) + legacyPaths

    /**
     * Stores the resolved display title rather than the raw title or resource id.
     */
    val recentlyUsedItem: HomeRecentlyUsedItem
        get() = HomeRecentlyUsedItem(title = displayTitle, productPath = productPath)

    companion object {
        // Resource ids stay 0, so display text comes from the JSON strings. iconPreset is read
        // from icon.preset and falls back to the top-level systemImage when blank. Unrecognised
        // tone and kind strings become Blue and Standard.
        fun fromJson(json: JSONObject): HomeEntry {
            return HomeEntry(
                id = json.optFlexibleString("id"),
                title = json.optFlexibleString("title"),
                subtitle = json.optFlexibleString("subtitle"),
                productPath = json.optFlexibleString("productPath"),
                legacyPaths = json.optJSONArray("legacyPaths").toFlexibleStringList(),
                iconPreset = json.optJSONObject("icon")?.optFlexibleString("preset").orEmpty()
                    .ifBlank { json.optFlexibleString("systemImage") },
                iconUrl = json.optJSONObject("icon")?.optFlexibleString("url").orEmpty(),
                tone = json.optFlexibleString("tone").toHomeEntryTone(),
                kind = json.optFlexibleString("kind").toHomeEntryKind(),
                unavailableMessage = json.optFlexibleString("unavailableMessage"),
                minAppVersion = json.optFlexibleString("minAppVersion"),
                maxAppVersion = json.optFlexibleString("maxAppVersion")
            )
        }
    }
}
