/*
 * Names the Jyutping basics screen's playback modes.
 */
package top.solriza.yyp.features.learningbasics

internal enum class JyutpingBasicsPlaybackMode {
    None,
    Single,
    Continuous
}
