/*
 * Errors for items that cannot become playable tracks: membership required, with the item title in
 * a localized message, or unavailable.
 */
package top.solriza.yyp.features.listening

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

sealed class ListeningTrackResolutionException(message: String) : Exception(message) {
    class MembershipRequired(title: String) : ListeningTrackResolutionException(
        AppStrings.get(R.string.media_54e0a80eb2e6, title)
    )

    class Unavailable(message: String) : ListeningTrackResolutionException(message)
}
