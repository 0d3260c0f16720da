/*
 * Bundles the list-screen state that VocabularyListRetainedStateStore saves and reads back,
 * including cached snapshots, stale keys, stats and the last handled mutation serial.
 */
package top.solriza.yyp.features.vocabulary

internal data class VocabularyListRetainedState(
    val filter: VocabularyFilter,
    val snapshot: VocabularyListSnapshot,
    val snapshots: Map<VocabularyListCacheKey, VocabularyListSnapshot>,
    val newestPageStaleKeys: Set<VocabularyListCacheKey>,
    val stats: VocabularyStats,
    val statsByCategory: Map<String, VocabularyStats>,
    val handledMutationSerial: Long
)
