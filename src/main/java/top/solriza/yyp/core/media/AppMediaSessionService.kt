/*
 * Runs the app's background media session. onCreate builds an ExoPlayer set up for music with
 * exact seeking, wraps it in a MediaSession with a fixed id, and registers a locale listener;
 * onGetSession returns that single session to each controller. When the player moves to another
 * item, the session activity is rebuilt to open that item's product path. When the app locale
 * changes, queue items that carry string resource ids in their metadata extras get their title,
 * subtitle and artist resolved again. onDestroy undoes the registrations and releases the player
 * before the session.
 */
package top.solriza.yyp.core.media

import android.app.PendingIntent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings

class AppMediaSessionService : MediaSessionService() {
    private var mediaSession: MediaSession? = null
    /**
     * Kept in a field so that removeListener in onDestroy receives the same instance that
     * addListener was given.
     */
    private val localeListener = { updateLocalizedMetadata() }
    private val playerListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            updateSessionActivity(mediaItem)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        // Passing true lets the player manage audio focus itself.
        player.setAudioAttributes(defaultAudioAttributes(), true)
        // Seeks land on the exact requested position rather than on a nearby sync point.
        player.setSeekParameters(SeekParameters.EXACT)
        player.addListener(playerListener)
        mediaSession = MediaSession.Builder(this, player)
            .setId(SessionId)
            .setSessionActivity(sessionActivity(""))
            .build()
        AppLocaleManager.addListener(localeListener)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return mediaSession
    }

    override fun onDestroy() {
        AppLocaleManager.removeListener(localeListener)
        // The listener is removed and the player released before the session itself is released.
        mediaSession?.run {
            player.removeListener(playerListener)
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }

    private fun updateLocalizedMetadata() {
        // Returns quietly if the locale changes after onDestroy has cleared the session.
        val player = mediaSession?.player ?: return
        repeat(player.mediaItemCount) { index ->
            val item = player.getMediaItemAt(index)
            val metadata = item.mediaMetadata
            val extras = metadata.extras
            // A missing key reads as 0, and 0 means no resource, so items built without these
            // extras are skipped unchanged.
            val titleResource = extras?.getInt("yyp_title_resource") ?: 0
            val subtitleResource = extras?.getInt("yyp_subtitle_resource") ?: 0
            val artistResource = extras?.getInt("yyp_artist_resource") ?: 0
            if (titleResource == 0 && subtitleResource == 0 && artistResource == 0) return@repeat
            val builder = metadata.buildUpon()
            if (titleResource != 0) {
                // Format arguments come from a parallel string-list extra, and a missing list
                // becomes an empty vararg.
                builder.setTitle(
                    AppStrings.get(
                        titleResource,
                        *(extras?.getStringArrayList("yyp_title_resource_args").orEmpty()
                            .toTypedArray())
                    )
                )
            }
            if (subtitleResource != 0) {
                builder.setSubtitle(
                    AppStrings.get(
                        subtitleResource,
                        *(extras?.getStringArrayList("yyp_subtitle_resource_args").orEmpty()
                            .toTypedArray())
                    )
                )
            }
            if (artistResource != 0) {
                builder.setArtist(
                    AppStrings.get(
                        artistResource,
                        *(extras?.getStringArrayList("yyp_artist_resource_args").orEmpty()
                            .toTypedArray())
                    )
                )
            }
            // The metadata is rebuilt from the existing metadata, so the resource extras survive
            // and the next locale change can resolve them again.
            player.replaceMediaItem(index, item.buildUpon().setMediaMetadata(builder.build()).build())
        }
    }

    private fun defaultAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
    }

    private fun updateSessionActivity(mediaItem: MediaItem?) {
        // A null item or a null mediaId gives an empty path, the same as the activity set at
        // startup.
        val productPath = mediaItem?.mediaId?.let(AppMediaNavigation::productPathForMedia).orEmpty()
        mediaSession?.setSessionActivity(sessionActivity(productPath))
    }

    private fun sessionActivity(productPath: String): PendingIntent {
        return PendingIntent.getActivity(
            this,
            productPath.hashCode(),
            AppMediaNavigation.sessionActivityIntent(this, productPath),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private companion object {
        const val SessionId = "yyp_background_media"
    }
}
