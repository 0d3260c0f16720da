/*
 * Names one playable item by content-type uid, content uuid and track variant, and serializes it
 * to JSON with the variant's wire value; the factories fix the variant for each content type.
 */
package top.solriza.yyp.features.listening

import org.json.JSONObject

data class ListeningTarget(
    val targetUid: String,
    val targetUuid: String,
    val trackVariant: ListeningTrackVariant
) {
    /**
     * Joins the three parts with '|', so a checkin with uuid 'x' in Slow gives
     * 'api::checkin.checkin|x|slow'.
     */
    val id: String
        get() = "$targetUid|$targetUuid|${trackVariant.wireValue}"

    fun json(): JSONObject {
        return JSONObject()
            .put("targetUid", targetUid)
            .put("targetUuid", targetUuid)
            .put("trackVariant", trackVariant.wireValue)
    }

    companion object {
        const val AudioContentUid = "api::audio-content.audio-content"
        const val CheckinUid = "api::checkin.checkin"
        const val VideoEpisodeUid = "api::media-episode.media-episode"

        fun audioContent(uuid: String) = ListeningTarget(AudioContentUid, uuid, ListeningTrackVariant.Default)

        fun checkin(uuid: String, variant: ListeningTrackVariant) = ListeningTarget(
            targetUid = CheckinUid,
            targetUuid = uuid,
            trackVariant = when (variant) {
                // Checkins keep Slow, and both Default and Original become Original, so a checkin
                // never carries Default.
                ListeningTrackVariant.Slow -> ListeningTrackVariant.Slow
                else -> ListeningTrackVariant.Original
            }
        )

        fun videoEpisode(uuid: String) = ListeningTarget(VideoEpisodeUid, uuid, ListeningTrackVariant.Default)
    }
}
