/*
 * Holds the quota, trial and VIP settings and builds them from a JSON object with lenient parsing.
 * Missing or invalid fields fall back to the constructor defaults. Counts are kept at zero or
 * above, and repeat and pause values are clamped and rounded by the normalizers.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject
import kotlin.math.round

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

/**
 * 配额、试用和 VIP 访问策略。
 */
data class CratAccessPolicy(
    val isVip: Boolean = false,
    val needVip: Boolean = false,
    val trialMode: Boolean = false,
    val freeBucketCount: Int = 0,
    val batchPlayLimit: Int = 0,
    val canCustomizeRepeat: Boolean = true,
    val canCustomizePause: Boolean = true,
    val defaultRepeatCount: Int = 1,
    val defaultPauseSeconds: Float = 0.5f,
) {
    companion object {
        /**
         * Uses every constructor default: not VIP, no free buckets, repeat 1 and pause 0.5
         * seconds.
         */
        val Default = CratAccessPolicy()

        /**
         * A null object yields Default rather than failing.
         */
        fun fromJson(json: JSONObject?): CratAccessPolicy {
            if (json == null) return Default
            val isVip = json.optFlexibleBoolean("isVip")
            // Pause is first tried as a parsed string, then as an int whose -1 fallback is
            // rejected by takeIf, then as 0.5.
            val defaultPauseSeconds = json.optFlexibleString("defaultPauseSeconds")?.toFloatOrNull()
                ?: json.optFlexibleInt("defaultPauseSeconds", -1).toFloat().takeIf { it >= 0f }
                ?: Default.defaultPauseSeconds
            // Both defaults pass through the normalizers, so a pause of 2.34 becomes 2.3 and a
            // pause of 7 becomes 5.
            return CratAccessPolicy(
                isVip = isVip,
                needVip = json.optFlexibleBoolean("needVip"),
                trialMode = json.optFlexibleBoolean("trialMode"),
                freeBucketCount = json.optFlexibleInt("freeBucketCount").coerceAtLeast(0),
                batchPlayLimit = json.optFlexibleInt("batchPlayLimit").coerceAtLeast(0),
                canCustomizeRepeat = json.optFlexibleBoolean("canCustomizeRepeat", true),
                canCustomizePause = json.optFlexibleBoolean("canCustomizePause", true),
                defaultRepeatCount = normalizeRepeat(json.optFlexibleInt("defaultRepeatCount", 1)),
                defaultPauseSeconds = normalizePause(defaultPauseSeconds),
            )
        }

        /**
         * Clamps the repeat count into 1 to 10, so 0 becomes 1 and 12 becomes 10.
         */
        fun normalizeRepeat(value: Int): Int =
            value.coerceIn(1, 10)

        // 限制在 0–5 秒，并取整到 0.1 秒
        fun normalizePause(value: Float): Float =
            round(value.coerceIn(0f, 5f) * 10) / 10f
    }
}
