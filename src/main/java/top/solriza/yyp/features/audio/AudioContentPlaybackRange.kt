package top.solriza.yyp.features.audio

/** 音频播放区间（毫秒）。 */
internal data class AudioContentPlaybackRange(
    val startMilliseconds: Long,
    val endMilliseconds: Long
)
