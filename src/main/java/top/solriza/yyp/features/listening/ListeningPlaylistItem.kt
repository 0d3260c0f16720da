/*
 * Models one playlist entry read from a JSON object and derives display-ready text from its raw
 * fields. fromJson reads each field through the flexible helpers and clamps sort order and
 * duration so they are never negative. The display properties fall back to localized strings when
 * the title or source label is blank.
 */
package top.solriza.yyp.features.listening

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class ListeningPlaylistItem(
    val uuid: String,
    val targetUid: String,
    val targetUuid: String,
    val targetBizType: String,
    val trackVariant: ListeningTrackVariant,
    val sortOrder: Int,
    val title: String,
    val subtitle: String,
    val sourceLabel: String,
    val coverUrl: String,
    val durationMilliseconds: Int,
    val isAvailable: Boolean
) {
    /**
     * Body properties are recomputed on each access and, being outside the constructor, take no
     * part in the data class's equals or hashCode.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_cce667e3d90c) }

    // Check-in tracks are labelled by their variant rather than by the server-provided source label.
    val displaySourceLabel: String
        get() = if (targetUid == "api::checkin.checkin") {
            // Only the Slow variant gets the first string; every other variant gets the second.
            AppStrings.get(if (trackVariant == ListeningTrackVariant.Slow) R.string.media_9bb88d71eaa3 else R.string.media_be5e9f2585ac)
        } else {
            // ifBlank also treats whitespace-only labels such as "  " as missing.
            sourceLabel.ifBlank { AppStrings.get(R.string.media_f1d29bbba468) }
        }

    val durationLabel: String
        get() = ListeningDurationFormatter.label(durationMilliseconds.toLong())

    companion object {
        // Negative wire values become zero, so a sortOrder of -3 is stored as 0.
        fun fromJson(json: JSONObject): ListeningPlaylistItem {
            return ListeningPlaylistItem(
                uuid = json.optFlexibleString("uuid"),
                targetUid = json.optFlexibleString("targetUid"),
                targetUuid = json.optFlexibleString("targetUuid"),
                targetBizType = json.optFlexibleString("targetBizType"),
                trackVariant = ListeningTrackVariant.fromWireValue(json.optFlexibleString("trackVariant")),
                sortOrder = json.optFlexibleInt("sortOrder").coerceAtLeast(0),
                title = json.optFlexibleString("title"),
                subtitle = json.optFlexibleString("subtitle"),
                sourceLabel = json.optFlexibleString("sourceLabel"),
                coverUrl = json.optFlexibleString("coverUrl"),
                durationMilliseconds = json.optFlexibleInt("durationMilliseconds").coerceAtLeast(0),
                isAvailable = json.optFlexibleBoolean("isAvailable")
            )
        }
    }
}
