/*
 * Outcomes a load-more request on the audio list can report.
 */
package top.solriza.yyp.features.audio

enum class AudioContentListLoadMoreResult {
    Ignored,
    RequiresLogin,
    Finished
}
