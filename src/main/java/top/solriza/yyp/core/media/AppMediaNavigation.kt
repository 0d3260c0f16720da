/*
 * Maps media IDs to app product paths and builds the intents that reopen MainActivity at a given
 * path. Every path goes through canonicalMediaProductPath before it is stored or compared. The
 * current path is a volatile field that is written by updateCurrentProductPath and read without
 * locking. The per-media map is guarded by @Synchronized on this object. sessionActivityIntent
 * stores the canonical path as an extra on a MediaCardAction intent, and
 * productPathFromMediaCardIntent and targetsCurrentProductPath read it back.
 */
package top.solriza.yyp.core.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import top.solriza.yyp.MainActivity

object AppMediaNavigation {
    const val MediaCardAction: String = "top.solriza.yyp.action.OPEN_MEDIA"
    private const val ProductPathIntentKey: String = "top.solriza.yyp.media.PRODUCT_PATH"
    private const val MaxRememberedMediaCount: Int = 64

    @Volatile
    private var currentProductPath: String = ""

    // Access-ordered map that drops the least recently used entry once the limit is exceeded.
    private val mediaProductPaths: LinkedHashMap<String, String> =
        object : LinkedHashMap<String, String>(MaxRememberedMediaCount, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean {
                return size > MaxRememberedMediaCount
            }
        }

    fun updateCurrentProductPath(productPath: String) {
        currentProductPath = canonicalMediaProductPath(productPath)
    }

    fun snapshotCurrentProductPath(): String = currentProductPath

    @Synchronized
    fun rememberMediaProductPath(mediaId: String, productPath: String) {
        val canonicalPath = canonicalMediaProductPath(productPath)
        // Blank IDs and paths that canonicalize to empty are dropped, so the map never holds empty
        // values.
        if (mediaId.isBlank() || canonicalPath.isBlank()) return

        mediaProductPaths[mediaId] = canonicalPath
    }

    @Synchronized
    fun productPathForMedia(mediaId: String): String {
        return mediaProductPaths[mediaId].orEmpty()
    }

    fun targetsCurrentProductPath(intent: Intent): Boolean {
        if (intent.action != MediaCardAction) return false

        val currentPath = currentProductPath
        val requestedPath = productPathFromMediaCardIntent(intent).orEmpty()
        return mediaProductPathsMatch(currentPath, requestedPath)
    }

    fun productPathFromMediaCardIntent(intent: Intent?): String? =
        intent
            ?.takeIf { it.action == MediaCardAction }
            ?.getStringExtra(ProductPathIntentKey)
            ?.takeIf { it.isNotBlank() }

    fun sessionActivityIntent(context: Context, productPath: String): Intent {
        val canonicalPath = canonicalMediaProductPath(productPath)
        return Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A path that canonicalizes to empty gets a plain launcher intent instead of a media
            // card intent.
            if (canonicalPath.isBlank()) {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                action = MediaCardAction
                // The data URI changes with the path hash, so Intent.filterEquals, which ignores
                // extras, sees intents for paths with different hashes as different.
                data = Uri.parse("yyp://media/${canonicalPath.hashCode()}")
                putExtra(ProductPathIntentKey, canonicalPath)
            }
        }
    }
}
