/*
 * Holds one profile notification read from a JSON object and derives its display strings. fromJson
 * reads every field with the flexible getters. The title and preview getters put a resource string
 * in place of blank text. metaText joins the source with the formatted creation time. markedRead
 * returns a changed copy instead of mutating the item.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileNotificationItem(
    val id: Int,
    val title: String,
    val content: String,
    val type: String,
    val isRead: Boolean,
    val readAt: String,
    val createdAt: String,
    val source: String,
) {
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.shell_b7575d6f5557) }

    val displayTime: String
        get() = formatProfileTime(createdAt)

    /**
     * The text is trimmed before the blank check and the length cut, so a 75-character text shows
     * as its first 60 characters plus "...", 63 in all, while exactly 60 characters are kept
     * whole.
     */
    val preview: String
        get() = content.trim().ifBlank { AppStrings.get(R.string.shell_8c4d505e5ac1) }.let { content ->
            if (content.length > 60) "${content.take(60)}..." else content
        }

    val metaText: String
        get() = buildString {
            // A blank source shows as "system", and the separator is added only with a non-blank
            // time, so no dot is left dangling.
            append(source.ifBlank { "system" })
            if (displayTime.isNotBlank()) append(" · ").append(displayTime)
        }

    /**
     * Zero and negative ids count as invalid; the list result drops such items.
     */
    val isValid: Boolean get() = id > 0

    /**
     * Only isRead changes; readAt keeps whatever value was parsed.
     */
    fun markedRead(): ProfileNotificationItem = copy(isRead = true)

    companion object {
        // createdAt falls back to the snake_case key only when the camelCase value is blank.
        fun fromJson(json: JSONObject): ProfileNotificationItem =
            ProfileNotificationItem(
                id = json.optFlexibleInt("id"),
                title = json.optFlexibleString("title"),
                content = json.optFlexibleString("content"),
                type = json.optFlexibleString("type"),
                isRead = json.optFlexibleBoolean("isRead"),
                readAt = json.optFlexibleString("readAt"),
                createdAt = json.optFlexibleString("createdAt").ifBlank { json.optFlexibleString("created_at") },
                source = json.optFlexibleString("source"),
            )
    }
}
