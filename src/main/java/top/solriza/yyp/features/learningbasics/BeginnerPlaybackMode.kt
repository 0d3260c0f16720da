package top.solriza.yyp.features.learningbasics

/**
 * Playback states of the beginner lesson detail screen. One holds at a time.
 */
internal enum class BeginnerPlaybackMode {
    None,
    Single,
    Continuous
}
