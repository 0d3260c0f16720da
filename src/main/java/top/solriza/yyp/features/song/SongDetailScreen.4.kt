package top.solriza.yyp.features.song

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Looks up or requests a cached synthetic speech audio URL for a lyric line.
internal suspend fun syntheticSpeechAudioUrl(
    cache: MutableMap<String, String>,
    service: SongService,
    session: AuthSession?,
    line: SongLyricLine,
): String {
    // Lines without a speech request throw instead of returning an empty URL.
    val request = line.syntheticSpeechRequest
        ?: throw IllegalStateException(AppStrings.get(R.string.media_69b7257fae42))
    cache[request.localCacheKey]?.let { return it }
    val url = service.syntheticSpeechAudioUrl(session, request)
    // Stored only after the service call returns, so a failed request caches nothing and a later
    // call retries.
    cache[request.localCacheKey] = url
    return url
}
