/*
 * Keeps retained states in one map, keyed by openid, category and trimmed keyword.
 */
package top.solriza.yyp.features.vocabulary

/**
 * 按用户、分类和关键词在内存中保存词库列表页状态；用户为空时不保存。
 */
internal object VocabularyListRetainedStateStore {
    /**
     * Entries stay until clear removes them or save overwrites them.
     */
    private val states = mutableMapOf<String, VocabularyListRetainedState>()

    /**
     * e.g. openid " u1 ", category "all", keyword " cat " gives "u1|all|cat"; a null or blank
     * openid gives "", which read, save and clear all ignore.
     */
    fun key(openid: String?, category: String, keyword: String): String {
        val normalizedOpenid = openid?.trim().orEmpty()
        if (normalizedOpenid.isBlank()) return ""
        return "$normalizedOpenid|$category|${keyword.trim()}"
    }

    fun read(key: String): VocabularyListRetainedState? =
        key
            .takeIf { it.isNotBlank() }
            ?.let(states::get)

    fun save(
        key: String,
        state: VocabularyListRetainedState
    ) {
        if (key.isBlank()) return
        states[key] = state
    }

    fun clear(key: String) {
        if (key.isBlank()) return
        states.remove(key)
    }
}
