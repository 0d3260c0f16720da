/*
 * Outcomes a load-more request on the video episode list can report.
 */
package top.solriza.yyp.features.video

enum class VideoEpisodeListLoadMoreResult {
    Finished,
    Ignored,
    RequiresLogin,
}
