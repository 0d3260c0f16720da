/*
 * Enumerates the six playback sources, None among them, that check-in playback can be tagged with.
 */
package top.solriza.yyp.features.checkin

enum class CheckinPlaybackSource {
    None,
    Original,
    Slow,
    Word,
    Recording,
    Submission
}
