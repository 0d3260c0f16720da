/*
 * Keeps up to eight conversion results in memory, keyed by trimmed openid plus trimmed text. When
 * the map grows past its size limit, the entry that was stored longest ago is evicted. put and get
 * use the same lock on the map, so they can be called from any thread.
 */
package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.core.auth.AuthSession

/** 按 openid 与文本缓存结果，仅保存在内存中，不落盘。 */
internal object TextToJyutpingResultMemoryCache {
    private const val MaxSize = 8
    private val cache = LinkedHashMap<String, TextToJyutpingResult>()

    fun put(text: String, session: AuthSession?, result: TextToJyutpingResult) {
        val key = cacheKey(text, session)
        if (key.isBlank()) return
        synchronized(cache) {
            // Removing the key first moves a re-stored entry to the end, so eviction drops the
            // least recently stored entry. get never changes the order.
            cache.remove(key)
            cache[key] = result
            while (cache.size > MaxSize) {
                val oldest = cache.keys.firstOrNull() ?: break
                cache.remove(oldest)
            }
        }
    }

    fun get(text: String, session: AuthSession?): TextToJyutpingResult? {
        val key = cacheKey(text, session)
        if (key.isBlank()) return null
        synchronized(cache) {
            return cache[key]
        }
    }

    private fun cacheKey(text: String, session: AuthSession?): String {
        val trimmedText = text.trim()
        val openid = session?.openid?.trim().orEmpty()
        // A missing session, a blank openid or blank text gives an empty key, which makes put do
        // nothing and get return null. For example, openid " ab " and text " 你好 " give "ab|你好".
        if (trimmedText.isBlank() || openid.isBlank()) return ""
        return "$openid|$trimmedText"
    }
}
