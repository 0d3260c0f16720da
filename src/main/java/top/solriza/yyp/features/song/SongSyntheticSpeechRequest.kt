/*
 * Normalizes a song pronunciation key, voice and rate into a request, serializes it to JSON, and
 * hashes the fields into a local cache key. create is the normalizing entry point. The primary
 * constructor keeps its fields as given and computes localCacheKey from them, so keys that differ
 * only in case or spacing hash differently unless they are built through create.
 */
package top.solriza.yyp.features.song

import java.security.MessageDigest
import org.json.JSONObject

data class SongSyntheticSpeechRequest(
    val pronunciationKey: String,
    val voice: String,
    val rate: String,
) {
    val localCacheKey: String = buildLocalCacheKey(
        pronunciationKey = pronunciationKey,
        voice = voice,
        rate = rate,
    )

    fun toJson(): JSONObject = JSONObject()
        .put("pronunciationKey", pronunciationKey)
        .put("voice", voice)
        .put("rate", rate)

    companion object {
        const val DefaultVoice = "female"
        const val DefaultRate = "normal"

        fun create(
            pronunciationKey: String,
            voice: String = DefaultVoice,
            rate: String = DefaultRate,
        ): SongSyntheticSpeechRequest? {
            // Example: " A | | b " splits into the segments a and b, which are rejoined as "a|b".
            // A key made only of bars or spaces leaves no segments and yields null.
            val segments = pronunciationKey
                .split('|')
                .map(String::trim)
                .map(String::lowercase)
                .filter(String::isNotEmpty)
            if (segments.isEmpty()) {
                return null
            }

            return SongSyntheticSpeechRequest(
                pronunciationKey = segments.joinToString(separator = "|"),
                voice = normalizeSegment(value = voice, fallback = DefaultVoice),
                rate = normalizeSegment(value = rate, fallback = DefaultRate),
            )
        }

        // Digest of the request fields, hex-encoded into a stable local cache key.
        private fun buildLocalCacheKey(
            pronunciationKey: String,
            voice: String,
            rate: String,
        ): String {
            val source = "$pronunciationKey|$voice|$rate"
            val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray())
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 prints as "ff".
            // The 32 digest bytes give 64 hex characters after the prefix.
            return "song-tts-local:" + digest.joinToString(separator = "") { byte ->
                "%02x".format(byte.toInt() and 0xFF)
            }
        }

        // Lowercases and cleans a segment, falling back when nothing is left.
        private fun normalizeSegment(value: String, fallback: String): String {
            // Example: "Female Voice!" becomes "female-voice-" and then "female-voice". "!!!"
            // collapses to "-", trims to empty and takes the fallback.
            val normalized = value.trim().lowercase().replace(Regex("[^a-z0-9]+"), "-")
                .trim('-')
            return normalized.ifEmpty { fallback }
        }
    }
}
