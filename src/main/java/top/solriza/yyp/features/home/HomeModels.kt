/*
 * Lenient parsing helpers for home configuration JSON. They turn nullable arrays into lists and
 * map free-form strings onto enums. Every enum mapper trims and lowercases its input and returns a
 * default for unknown values instead of failing.
 */
package top.solriza.yyp.features.home

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.routing.AppRoutes

/**
 * True when AppRoutes gives a navigation target directly. Otherwise it looks the path up in the
 * bundled catalog through a recently-used item with an empty title, and checks that the matched
 * entry's route resolves.
 */
internal fun resolvesAndroidProductPath(path: String): Boolean {
    if (AppRoutes.resolveNavigationTarget(path) != null) return true
    return HomeCatalog.bundledConfiguration.entry(
        HomeRecentlyUsedItem("", path)
    )?.route != null
}

/**
 * A null array gives an empty list; elements that are not JSON objects are skipped.
 */
internal fun JSONArray?.toJsonObjects(): List<JSONObject> = buildList {
    if (this@toJsonObjects == null) return@buildList
    for (index in 0 until length()) {
        optJSONObject(index)?.let(::add)
    }
}

/**
 * A null array gives an empty list. Strings are trimmed, and numbers and booleans are turned into
 * text. For example, [" a ", 3, true, "  "] becomes ["a", "3", "true"].
 */
internal fun JSONArray?.toFlexibleStringList(): List<String> = buildList {
    if (this@toFlexibleStringList == null) return@buildList
    for (index in 0 until length()) {
        val value = when (val raw = opt(index)) {
            null -> ""
            is String -> raw.trim()
            is Number -> raw.toString()
            is Boolean -> if (raw) "true" else "false"
            else -> raw.toString().trim()
        }
        // Empty values, including whitespace-only strings, are dropped.
        value.takeIf(String::isNotEmpty)?.let(::add)
    }
}

internal fun String.toHomeEntryTone(): HomeEntryTone = when (trim().lowercase()) {
    "indigo" -> HomeEntryTone.Indigo
    "cyan" -> HomeEntryTone.Cyan
    "teal" -> HomeEntryTone.Teal
    "orange" -> HomeEntryTone.Orange
    "purple" -> HomeEntryTone.Purple
    else -> HomeEntryTone.Blue
}

internal fun String.toHomeEntryKind(): HomeEntryKind = when (trim().lowercase()) {
    "audio" -> HomeEntryKind.Audio
    "video" -> HomeEntryKind.Video
    else -> HomeEntryKind.Standard
}

/**
 * Unknown sizes default to Compact.
 */
internal fun String.toHomeCardSize(): HomeCardSize = when (trim().lowercase()) {
    "half" -> HomeCardSize.Half
    "full" -> HomeCardSize.Full
    else -> HomeCardSize.Compact
}

/**
 * Matches by prefix, not exact value: "feature_wide" and "gradient_blue" both give Feature,
 * "soft_x" gives Soft, and anything else gives Tool.
 */
internal fun String.toHomeCardVariant(): HomeCardVariant = when {
    trim().lowercase().startsWith("feature") -> HomeCardVariant.Feature
    trim().lowercase().startsWith("gradient_") -> HomeCardVariant.Feature
    trim().lowercase().startsWith("soft") -> HomeCardVariant.Soft
    else -> HomeCardVariant.Tool
}

/**
 * Accepts both underscored and joined spellings; anything else gives CardGrid.
 */
internal fun String.toHomeSectionLayout(): HomeSectionLayout = when (trim().lowercase()) {
    "singlebanner", "single_banner" -> HomeSectionLayout.SingleBanner
    "quickform", "quick_form" -> HomeSectionLayout.QuickForm
    "feature_mixed", "featuremixed" -> HomeSectionLayout.FeatureMixed
    "checkin" -> HomeSectionLayout.Checkin
    else -> HomeSectionLayout.CardGrid
}

/**
 * Unknown placements default to Main.
 */
internal fun String.toHomeSectionPlacement(): HomeSectionPlacement = when (trim().lowercase()) {
    "top" -> HomeSectionPlacement.Top
    "before_quick_form", "beforequickform" -> HomeSectionPlacement.BeforeQuickForm
    "after_quick_form", "afterquickform" -> HomeSectionPlacement.AfterQuickForm
    else -> HomeSectionPlacement.Main
}
