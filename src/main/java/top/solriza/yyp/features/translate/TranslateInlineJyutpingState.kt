/*
 * Tracks, per identifier, whether an inline Jyutping result is expanded and whether a conversion
 * is in flight, and caches results keyed by target language and trimmed text. All three maps are
 * Compose state maps, so composables reading them recompose when entries change. A caller tries
 * expandCached first; on a miss it calls beginRequest, runs the conversion itself, then reports
 * back through completeRequest or failRequest with the request it was given. Request ids let
 * answers for a cancelled or replaced request be ignored.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.mutableStateMapOf
import top.solriza.yyp.features.texttojyutping.TextToJyutpingResult
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

internal class TranslateInlineJyutpingState {
    private val cache = mutableStateMapOf<String, TextToJyutpingResult>()
    private val expandedIdentifiers = mutableStateMapOf<String, Boolean>()
    private val requestIds = mutableStateMapOf<String, Long>()
    /**
     * Shared by all identifiers and only ever increased, so a request begun after
     * collapseAndCancel never carries the id of the one that was dropped.
     */
    private var nextRequestId = 0L

    fun cachedResult(
        text: String,
        targetLanguage: TranslateLanguage
    ): TextToJyutpingResult? = cache[cacheKey(text, targetLanguage)]

    fun visibleResult(
        text: String,
        identifier: String,
        targetLanguage: TranslateLanguage
    ): TextToJyutpingResult? = if (isExpanded(identifier)) cachedResult(text, targetLanguage) else null

    fun isExpanded(identifier: String): Boolean = expandedIdentifiers[identifier] == true

    fun isLoading(identifier: String): Boolean = requestIds.containsKey(identifier)

    /**
     * Entries are only ever stored as true, so a successful removal means the identifier was
     * shown.
     */
    fun hideIfExpanded(identifier: String): Boolean = expandedIdentifiers.remove(identifier) != null

    fun expandCached(
        text: String,
        identifier: String,
        targetLanguage: TranslateLanguage
    ): Boolean {
        if (cachedResult(text, targetLanguage) == null) return false
        expandedIdentifiers[identifier] = true
        return true
    }

    fun beginRequest(
        text: String,
        identifier: String,
        targetLanguage: TranslateLanguage
    ): TranslateInlineJyutpingRequest? {
        // Only one request per identifier at a time; a repeat call returns null and gives the
        // caller nothing to run.
        if (requestIds.containsKey(identifier)) return null
        nextRequestId += 1
        requestIds[identifier] = nextRequestId
        return TranslateInlineJyutpingRequest(
            identifier = identifier,
            cacheKey = cacheKey(text, targetLanguage),
            requestId = nextRequestId
        )
    }

    fun completeRequest(
        request: TranslateInlineJyutpingRequest,
        result: TextToJyutpingResult
    ): Boolean {
        // Drops stale answers: after collapseAndCancel and a new beginRequest stored id 4, a late
        // request with id 3 changes nothing.
        if (requestIds[request.identifier] != request.requestId) return false
        requestIds.remove(request.identifier)
        cache[request.cacheKey] = result
        expandedIdentifiers[request.identifier] = true
        return true
    }

    fun failRequest(request: TranslateInlineJyutpingRequest): Boolean {
        if (requestIds[request.identifier] != request.requestId) return false
        requestIds.remove(request.identifier)
        return true
    }

    fun collapseAndCancel(identifier: String) {
        requestIds.remove(identifier)
        expandedIdentifiers.remove(identifier)
    }

    fun selectPin(
        text: String,
        targetLanguage: TranslateLanguage,
        token: TextToJyutpingToken,
        pin: String
    ) {
        val key = cacheKey(text, targetLanguage)
        val result = cache[key] ?: return
        val updated = result.selectPin(token, pin)
        // Skips the write when selectPin returns an equal result, avoiding a needless state
        // change.
        if (updated != result) {
            cache[key] = updated
        }
    }

    fun clear() {
        cache.clear()
        expandedIdentifiers.clear()
        requestIds.clear()
    }

    /**
     * Example: Cantonese with "  你好 " gives "yue|你好", so identifiers and surrounding spaces do not
     * split the cache.
     */
    private fun cacheKey(text: String, targetLanguage: TranslateLanguage): String =
        listOf(targetLanguage.code, text.trim()).joinToString("|")
}
