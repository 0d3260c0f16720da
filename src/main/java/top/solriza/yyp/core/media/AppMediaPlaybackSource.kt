/*
 * Turns one playable source description into a Media3 MediaItem and the matching AudioAttributes.
 * Each display text (title, subtitle, artist) comes either from a string resource with arguments,
 * resolved through AppStrings, or from the plain text field. The chosen resource ids and their
 * arguments are also stored in the metadata extras, next to the resolved text. Clipping bounds and
 * the reported duration are derived from the same fields.
 */
package top.solriza.yyp.core.media

import android.net.Uri
import android.os.Bundle

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

data class AppMediaPlaybackSource(
    val mediaId: String,
    val url: String,
    val title: String = "",
    val subtitle: String = "",
    val mediaCardSubtitle: String = "",
    val artworkUrl: String = "",
    val durationHintMilliseconds: Long = 0,
    val audioContentType: Int = C.AUDIO_CONTENT_TYPE_MUSIC,
    val productPath: String = "",
    val clippingStartMilliseconds: Long = 0,
    val clippingEndMilliseconds: Long? = null,
    val titleResourceId: Int = 0,
    val subtitleResourceId: Int = 0,
    val mediaCardSubtitleResourceId: Int = 0,
    val titleResourceArgs: List<String> = emptyList(),
    val subtitleResourceArgs: List<String> = emptyList(),
    val mediaCardSubtitleResourceArgs: List<String> = emptyList(),
) {
    fun mediaItem(): MediaItem {
        // A negative start is clamped to 0.
        val clippingStart = clippingStartMilliseconds.coerceAtLeast(0)
        // The end is kept only if it is strictly after the start. For example, start 5000 and end
        // 3000 give null, so the item gets no clipping.
        val clippingEnd = clippingEndMilliseconds?.takeIf { it > clippingStart }
        // With clipping, the duration is the clipped span: start 10000 and end 70000 give 60000.
        // Otherwise a positive hint is used, and if there is none the duration stays null and
        // unset.
        val effectiveDuration = clippingEnd
            ?.minus(clippingStart)
            ?: durationHintMilliseconds.takeIf { it > 0 }
        // Blank texts without a resource fall back to the app name.
        val effectiveTitleResourceId = titleResourceId
            .takeIf { it != 0 }
            ?: R.string.app_name.takeIf { title.isBlank() }
            ?: 0
        // Applies the same fallback rule to the artist line as to the title. An explicit id wins,
        // and the app name is used only when the plain text is blank.
        val effectiveMediaCardSubtitleResourceId = mediaCardSubtitleResourceId
            .takeIf { it != 0 }
            ?: R.string.app_name.takeIf { mediaCardSubtitle.isBlank() }
            ?: 0
        val metadata = MediaMetadata.Builder()
            .setExtras(
                Bundle().apply {
                    // An id of 0 here means the text did not come from a resource. The argument
                    // lists are copied into ArrayLists because the Bundle method takes that type.
                    putInt("yyp_title_resource", effectiveTitleResourceId)
                    putInt("yyp_subtitle_resource", subtitleResourceId)
                    putInt("yyp_artist_resource", effectiveMediaCardSubtitleResourceId)
                    putStringArrayList("yyp_title_resource_args", ArrayList(titleResourceArgs))
                    putStringArrayList("yyp_subtitle_resource_args", ArrayList(subtitleResourceArgs))
                    putStringArrayList(
                        "yyp_artist_resource_args",
                        ArrayList(mediaCardSubtitleResourceArgs),
                    )
                }
            )
            .setTitle(
                if (effectiveTitleResourceId != 0) {
                    AppStrings.get(
                        effectiveTitleResourceId,
                        *titleResourceArgs.toTypedArray(),
                    )
                } else {
                    title
                }
            )
            .setSubtitle(
                if (subtitleResourceId != 0) {
                    AppStrings.get(
                        subtitleResourceId,
                        *subtitleResourceArgs.toTypedArray(),
                    )
                } else {
                    // A blank subtitle becomes null, so no subtitle is set. The artist below keeps
                    // an empty trimmed string instead.
                    subtitle.trim().ifBlank { null }
                }
            )
            .setArtist(
                if (effectiveMediaCardSubtitleResourceId != 0) {
                    AppStrings.get(
                        effectiveMediaCardSubtitleResourceId,
                        *mediaCardSubtitleResourceArgs.toTypedArray(),
                    )
                } else {
                    mediaCardSubtitle.trim()
                }
            )
            .setDurationMs(effectiveDuration)
            .apply {
                // Artwork is set only when the trimmed URL is non-blank. Otherwise the builder's
                // default is left in place.
                artworkUrl.trim()
                    .takeIf { it.isNotBlank() }
                    ?.let { setArtworkUri(Uri.parse(it)) }
            }
            .build()

        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri(Uri.parse(url))
            .setMediaMetadata(metadata)
            .apply {
                // A start offset without a valid end is dropped entirely, so only a start and end
                // pair clips the item.
                if (clippingEnd != null) {
                    setClippingConfiguration(
                        MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(clippingStart)
                            .setEndPositionMs(clippingEnd)
                            .build()
                    )
                }
            }
            .build()
    }

    /**
     * Usage is always media; only the content type varies, defaulting to music.
     */
    fun audioAttributes(): AudioAttributes = AudioAttributes.Builder()
        .setContentType(audioContentType)
        .setUsage(C.USAGE_MEDIA)
        .build()
}
