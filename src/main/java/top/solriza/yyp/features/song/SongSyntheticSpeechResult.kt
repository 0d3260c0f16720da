/*
 * Holds the outcome of a synthetic speech request and classifies its status string as success,
 * pending or failed. fromJson takes each field from the first non-blank of several alternate keys
 * and passes them to fromValues. fromValues trims every field and fills in a missing status
 * according to whether an audio URL is present. A status outside all three sets leaves isSuccess,
 * isPending and isFailed all false.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class SongSyntheticSpeechResult(
    val status: String,
    val cacheKey: String,
    val taskId: String,
    val audioUrl: String,
) {
    /**
     * A success status with a blank URL makes all three flags false.
     */
    val isSuccess: Boolean
        get() = audioUrl.isNotBlank() && status in SuccessStatuses

    val isPending: Boolean
        get() = status in PendingStatuses

    val isFailed: Boolean
        get() = status in FailedStatuses

    companion object {
        private val SuccessStatuses = setOf("success", "", "ready", "done", "completed", "cached")
        private val PendingStatuses = setOf("pending", "processing", "generating", "queued", "running")
        private val FailedStatuses = setOf("failed", "error", "cancelled", "canceled")

        fun fromJson(json: JSONObject, defaultCacheKey: String = ""): SongSyntheticSpeechResult = fromValues(
            status = json.optFlexibleString("status"),
            cacheKey = json.optFlexibleString("cacheKey").ifBlank {
                json.optFlexibleString("cache_key")
            }.ifBlank { defaultCacheKey },
            taskId = json.optFlexibleString("taskId").ifBlank {
                json.optFlexibleString("task_id")
            }.ifBlank {
                json.optFlexibleString("uuid")
            },
            audioUrl = json.optFlexibleString("audioUrl").ifBlank {
                json.optFlexibleString("audioURL")
            }.ifBlank {
                json.optFlexibleString("audio_url")
            }.ifBlank {
                json.optFlexibleString("url")
            },
        )

        fun fromValues(
            status: String,
            cacheKey: String = "",
            taskId: String = "",
            audioUrl: String = "",
        ): SongSyntheticSpeechResult {
            val normalizedAudioUrl = audioUrl.trim()
            // Example: "  Done " becomes "done". A blank status becomes "success" when the trimmed
            // URL is non-empty, and "pending" otherwise.
            val inferredStatus = status
                .trim()
                .lowercase()
                .ifEmpty {
                    if (normalizedAudioUrl.isNotEmpty()) "success" else "pending"
                }
            return SongSyntheticSpeechResult(
                status = inferredStatus,
                cacheKey = cacheKey.trim(),
                taskId = taskId.trim(),
                audioUrl = normalizedAudioUrl,
            )
        }
    }
}
