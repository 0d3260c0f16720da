/*
 * Turns a JSON object into one song feedback record, reading the "subTitle" key as the singer and
 * the "process" array as progress steps. It also gives fallback display text and works out which
 * step should count as active.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

internal data class SongFeedbackDetail(
    val uuid: String,
    val title: String,
    val singer: String,
    val status: String,
    val steps: List<SongFeedbackProgressStep>,
    val currentProcess: Int,
    val speed: Int,
    val remark: String,
) {
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_17cdb98f3e5a) }

    val displaySinger: String
        get() = singer.ifBlank { AppStrings.get(R.string.media_d94b546cb6a2) }

    val activeStepIndex: Int
        get() {
            if (steps.isEmpty()) return -1
            // Returns -1 when there are no steps. A "done" status picks the last step; any other
            // status clamps currentProcess into the step range, so with 3 steps a currentProcess
            // of 7 gives index 2.
            return when (status) {
                "done" -> steps.lastIndex
                else -> currentProcess.coerceIn(0, steps.lastIndex)
            }
        }

    companion object {
        fun fromJson(json: JSONObject): SongFeedbackDetail {
            val uuid = json.optFlexibleString("uuid")
            val title = json.optFlexibleString("title")
            val singer = json.optFlexibleString("subTitle")
            val status = json.optFlexibleString("status")
            val steps = json.optJSONArray("process")
                .toJsonObjects()
                .map(SongFeedbackProgressStep::fromJson)
            // Negative currentProcess and speed values become 0, so activeStepIndex never starts
            // from a negative process value.
            val currentProcess = json.optFlexibleInt("currentProcess").coerceAtLeast(0)
            val speed = json.optFlexibleInt("speed").coerceAtLeast(0)
            val remark = json.optFlexibleString("remark")

            return SongFeedbackDetail(
                uuid = uuid,
                title = title,
                singer = singer,
                status = status,
                steps = steps,
                currentProcess = currentProcess,
                speed = speed,
                remark = remark,
            )
        }
    }
}
