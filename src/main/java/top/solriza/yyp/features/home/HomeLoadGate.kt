/*
 * Lets a home load start at most once per session key, and keeps only one key loading at a time.
 * When beginIfNeeded or beginForced returns true, the caller should end that load with finish or
 * cancel using the same key. A new begin for a different key replaces the loading key.
 */
package top.solriza.yyp.features.home

class HomeLoadGate {
    private var loadedSessionKey: String? = null
    private var loadingSessionKey: String? = null

    fun beginIfNeeded(sessionKey: String): Boolean {
        if (loadedSessionKey == sessionKey || loadingSessionKey == sessionKey) return false
        loadingSessionKey = sessionKey
        return true
    }

    fun beginForced(sessionKey: String): Boolean {
        // Skips the loaded check, so a finished key can be reloaded while that key is not already
        // loading.
        if (loadingSessionKey == sessionKey) return false
        loadingSessionKey = sessionKey
        return true
    }

    fun finish(sessionKey: String) {
        // A finish for a key that is no longer loading is ignored, so a superseded load cannot
        // mark itself loaded.
        if (loadingSessionKey != sessionKey) return
        loadedSessionKey = sessionKey
        loadingSessionKey = null
    }

    fun cancel(sessionKey: String) {
        if (loadingSessionKey == sessionKey) loadingSessionKey = null
    }
}
