/*
 * Memoizes CheckinRubyParser.parse per exact source text, keeping the 12 most recently used
 * results; blank input bypasses the cache.
 */
package top.solriza.yyp.features.checkin

/**
 * 上限 12 条的 LRU 缓存，
 * 用 synchronized 保证并发安全。
 */
object CheckinRubyLineCache {
    private const val MaxEntries = 12

    /**
     * Access order (true) lets lookups refresh recency, so eviction drops the least recently used
     * source.
     */
    private val entries = object : LinkedHashMap<String, List<CheckinRubyLine>>(MaxEntries, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<CheckinRubyLine>>?): Boolean {
            return size > MaxEntries
        }
    }

    @Synchronized
    fun parse(source: String): List<CheckinRubyLine> {
        if (source.isBlank()) return emptyList()
        // 按原文缓存解析结果，避免重复计算。
        return entries.getOrPut(source) {
            CheckinRubyParser.parse(source)
        }
    }
}
