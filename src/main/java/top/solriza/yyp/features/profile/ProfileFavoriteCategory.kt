/*
 * Lists the favorite categories a profile page can show. Each one ties a route string to string
 * resources for its title, entry title, subtitle and empty-state text. The text is fetched through
 * AppStrings on every property read rather than stored. fromRouteValue maps a route string back to
 * its category.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import java.util.Locale

/**
 * routeValue must stay lowercase with no surrounding spaces, because fromRouteValue compares it
 * against a trimmed, lowercased input.
 */
enum class ProfileFavoriteCategory(
    val routeValue: String,
    private val titleResource: Int,
    private val entryTitleResource: Int,
    private val subtitleResource: Int,
    private val emptyTextResource: Int
) {
    AudioContent(
        "audio-content",
        R.string.shell_438d0124710e,
        R.string.shell_461189f186ab,
        R.string.shell_e6b70fe339a5,
        R.string.shell_c32a8b449166
    ),
    Checkin(
        "checkin",
        R.string.shell_c85c5a2fcf41,
        R.string.shell_0593c10334c5,
        R.string.shell_537e7ede10b4,
        R.string.shell_d55688c0790d
    ),
    Video(
        "video",
        R.string.shell_1b077f0f353b,
        R.string.shell_fa4e33b69853,
        R.string.shell_24d46c1bb2cb,
        R.string.shell_22aa1227fd06
    ),
    Song(
        "song",
        R.string.shell_139163d75d73,
        R.string.shell_315d810f5e80,
        R.string.shell_90397407d252,
        R.string.shell_d897cd72534b
    );

    val title: String get() = AppStrings.get(titleResource)
    val entryTitle: String get() = AppStrings.get(entryTitleResource)
    val subtitle: String get() = AppStrings.get(subtitleResource)
    val emptyText: String get() = AppStrings.get(emptyTextResource)

    companion object {
        fun fromRouteValue(value: String?): ProfileFavoriteCategory {
            // Null becomes empty, and case and surrounding spaces are ignored, so " Checkin "
            // matches "checkin".
            val normalized = value.orEmpty().trim().lowercase(Locale.ROOT)
            // Unknown, empty or null input falls back to AudioContent, e.g. "music" or null both
            // give AudioContent.
            return entries.firstOrNull { it.routeValue == normalized } ?: AudioContent
        }
    }
}
