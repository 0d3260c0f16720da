package top.solriza.yyp.features.learningbasics

/**
 * Private at file level, so no other file can refer to these values.
 */
private enum class BeginnerPlaybackMode {
    None,
    Single,
    Continuous
}
