/*
 * Parses a remote home-screen JSON payload into a configuration and merges it with a bundled
 * default to decide which entries and sections are shown. fromJson reads and filters the raw
 * fields. resolvedSections, entry and allows then read through contentEntries and sectionPayloads,
 * which fall back to the default's lists when the remote lists are empty. Version gating compares
 * dotted numeric version strings. Path hiding compares routes after AppRoutes.normalize with the
 * query part removed.
 */
package top.solriza.yyp.features.home

import org.json.JSONObject
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.routing.AppRoutes

data class HomeConfiguration(
    val version: String = "",
    val requestIntervalSeconds: Int = DefaultRequestIntervalSeconds,
    val hiddenPaths: List<String> = emptyList(),
    val audioVersion: String = "",
    val videoVersion: String = "",
    val enabledClientVersions: List<String> = emptyList(),
    val topEntries: List<String> = emptyList(),
    val quickActions: List<String> = emptyList(),
    val entries: List<HomeEntry> = emptyList(),
    val sections: List<HomeSectionPayload> = emptyList(),
    val rawJson: String = ""
) {
    /**
     * A blank remote version always applies, so an unversioned payload is never skipped; otherwise
     * it applies only when the versions differ, e.g. local "3" and remote "3" gives false.
     */
    fun shouldApplyRemoteConfiguration(remote: HomeConfiguration): Boolean =
        remote.version.isBlank() || remote.version != version

    fun isEnabledForRemoteUse(clientVersion: String): Boolean {
        // Both sides go through clientVersionKey, so a listed "V1.2 " matches client "1.2"; an
        // empty enabledClientVersions list always gives false.
        val current = clientVersionKey(clientVersion)
        return enabledClientVersions.any { clientVersionKey(it) == current }
    }

    fun resolvedSections(
        defaultContent: HomeConfiguration = HomeCatalog.bundledConfiguration,
        clientVersion: String = AppConfig.clientVersion
    ): List<HomeSectionConfig> {
        // Entries are looked up by id after the remote/default merge; with duplicate ids
        // associateBy keeps the last one.
        val entriesById = contentEntries(defaultContent).associateBy { it.id }
        val payloads = sectionPayloads(defaultContent)
        // If no remote payload resolves, the fallback resolves the default sections against the
        // default entries alone, not the merged list.
        val resolved = payloads.mapNotNull { it.resolvedSection(entriesById) }
            .ifEmpty { defaultContent.sections.mapNotNull { it.resolvedSection(defaultContent.entries.associateBy { entry -> entry.id }) } }
        // Visibility filtering runs last, on whichever list was chosen, with this configuration
        // and the client version passed in.
        return resolved.mapNotNull { it.visibleSection(this, clientVersion) }
    }

    fun entry(
        id: String,
        defaultContent: HomeConfiguration = HomeCatalog.bundledConfiguration
    ): HomeEntry? = contentEntries(defaultContent).firstOrNull { it.id == id }

    // Prefers an exact route match; otherwise accepts a single entry whose query-less path matches.
    fun entry(
        matching: HomeRecentlyUsedItem,
        defaultContent: HomeConfiguration = HomeCatalog.bundledConfiguration
    ): HomeEntry? {
        // normalizedPath keeps any query string while normalizedBasePath drops it, so the exact
        // match below can distinguish "/a?x=1" from "/a".
        val normalizedPath = AppRoutes.normalize(matching.productPath)
        val normalizedBasePath = matching.productPath.normalizedPath()
        val entries = contentEntries(defaultContent)
        entries.firstOrNull { entry -> entry.configurationPaths.any { AppRoutes.normalize(it) == normalizedPath } }?.let { return it }

        return entries
            .filter { entry ->
                entry.configurationPaths.any { path ->
                    val normalizedConfig = AppRoutes.normalize(path)
                    // Only configured paths without a query qualify here, and singleOrNull returns
                    // null when none or several entries match, so an ambiguous base path yields no
                    // entry.
                    !normalizedConfig.contains("?") && normalizedConfig.substringBefore("?") == normalizedBasePath
                }
            }
            .singleOrNull()
    }

    fun allows(entry: HomeEntry, clientVersion: String = AppConfig.clientVersion): Boolean {
        // Bounds go through compareVersion, so a blank or unparseable bound compares equal and
        // never excludes; client "2.10" against minimum "2.9" passes because 10 > 9.
        if (clientVersion.versionIsLowerThan(entry.minAppVersion)) return false
        if (clientVersion.versionIsHigherThan(entry.maxAppVersion)) return false
        when (entry.kind) {
            // These checks use exact string equality, without clientVersionKey normalization.
            HomeEntryKind.Audio -> if (audioVersion == clientVersion) return false
            HomeEntryKind.Video -> if (videoVersion == clientVersion) return false
            HomeEntryKind.Standard -> Unit
        }
        // Both the hidden list and the entry paths drop the query, so hiding "/a" also hides an
        // entry configured as "/a?x=1".
        val hidden = hiddenPaths.map { it.normalizedPath() }.toSet()
        return entry.configurationPaths.none { it.normalizedPath() in hidden }
    }

    private fun sectionPayloads(defaultContent: HomeConfiguration): List<HomeSectionPayload> {
        // With no remote sections the default sections are returned unchanged, without the
        // quick-form addition below.
        if (sections.isEmpty()) return defaultContent.sections
        val payloads = sections.toMutableList()
        // A card-less QuickForm section is added only when quick actions exist and no QuickForm
        // section is present, so there is never a second one.
        if (quickActions.isNotEmpty() && payloads.none { it.layout == HomeSectionLayout.QuickForm }) {
            payloads.add(
                HomeSectionPayload(
                    id = "quick-form",
                    layout = HomeSectionLayout.QuickForm,
                    placement = HomeSectionPlacement.Main,
                    cards = emptyList()
                )
            )
        }
        return payloads
    }

    // Remote entries replace bundled ones with the same id; remote-only entries are appended.
    private fun contentEntries(defaultContent: HomeConfiguration): List<HomeEntry> {
        // Empty remote entries means the defaults are used as they are.
        if (entries.isEmpty()) return defaultContent.entries
        val remoteEntriesById = entries.associateBy { it.id }
        val defaultIds = defaultContent.entries.map { it.id }.toSet()
        // Bundled order is kept and remote entries only replace by id.
        val mergedBuiltins = defaultContent.entries.map { defaultEntry ->
            remoteEntriesById[defaultEntry.id] ?: defaultEntry
        }
        val onlyRemoteEntries = entries.filter { it.id !in defaultIds }
        return mergedBuiltins + onlyRemoteEntries
    }

    companion object {
        const val DefaultRequestIntervalSeconds = 300

        fun fromJson(json: JSONObject): HomeConfiguration {
            val version = json.optFlexibleString("version")
            // A missing value gives 300 seconds, and a negative one is clamped to 0.
            val requestInterval = json.optFlexibleInt("requestIntervalSeconds", DefaultRequestIntervalSeconds)
                .coerceAtLeast(0)
            val hidden = json.optJSONArray("hide").toFlexibleStringList()
            val audioVersion = json.optFlexibleString("audioVersion")
            val videoVersion = json.optFlexibleString("videoVersion")
            val enabledClientVersions = json.optJSONArray("enabledClientVersions").toFlexibleStringList()
            val topEntries = json.optJSONArray("topEntries").toFlexibleStringList()
            val quickActions = json.optJSONArray("quickActions").toFlexibleStringList()
            // Entries without an id or a productPath are dropped.
            val entries = json.optJSONArray("entries")
                .toJsonObjects()
                .map { HomeEntry.fromJson(it) }
                .filter { it.id.isNotBlank() && it.productPath.isNotBlank() }
            // Sections need an id and at least one card, except Checkin and QuickForm layouts,
            // which may have no cards.
            val sections = json.optJSONArray("sections")
                .toJsonObjects()
                .map { HomeSectionPayload.fromJson(it) }
                .filter { section ->
                    section.id.isNotBlank() &&
                        (section.cards.isNotEmpty() || section.layout == HomeSectionLayout.Checkin || section.layout == HomeSectionLayout.QuickForm)
                }

            return HomeConfiguration(
                version = version,
                requestIntervalSeconds = requestInterval,
                hiddenPaths = hidden,
                audioVersion = audioVersion,
                videoVersion = videoVersion,
                enabledClientVersions = enabledClientVersions,
                topEntries = topEntries,
                quickActions = quickActions,
                entries = entries,
                sections = sections,
                rawJson = json.toString()
            )
        }

        val empty: HomeConfiguration = HomeConfiguration()

        fun clientVersionKey(value: String): String {
            val trimmed = value.trim().lowercase()
            // Lowercasing happens before the single leading "v" is dropped, so " V2.0" becomes
            // "2.0".
            return if (trimmed.startsWith("v")) trimmed.drop(1) else trimmed
        }

        private fun String.versionIsLowerThan(other: String): Boolean = compareVersion(this, other) < 0

        private fun String.versionIsHigherThan(other: String): Boolean = compareVersion(this, other) > 0

        // Unparseable versions compare as equal.
        private fun compareVersion(lhs: String, rhs: String): Int {
            // If either side cannot be parsed, the result is 0, treated as equal.
            val left = lhs.versionComponents() ?: return 0
            val right = rhs.versionComponents() ?: return 0
            // The shorter version is padded with zeros, so "1.2" equals "1.2.0" and "1.2" is lower
            // than "1.2.1".
            val count = maxOf(left.size, right.size)
            for (index in 0 until count) {
                val leftValue = left.getOrElse(index) { 0 }
                val rightValue = right.getOrElse(index) { 0 }
                if (leftValue < rightValue) return -1
                if (leftValue > rightValue) return 1
            }
            return 0
        }

        private fun String.versionComponents(): List<Int>? {
            val trimmed = trim()
            if (trimmed.isEmpty()) return null
            return trimmed.split(".").map { component ->
                if (component.isBlank() || component.any { !it.isDigit() }) return null
                // toIntOrNull also gives null for digit runs too large for Int, which likewise
                // makes the version unparseable.
                component.toIntOrNull() ?: return null
            }
        }

        /**
         * Uses the same normalization as the route matching above, then cuts everything from the
         * first "?".
         */
        private fun String.normalizedPath(): String = AppRoutes.normalize(this).substringBefore("?")
    }
}
