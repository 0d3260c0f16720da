package top.solriza.yyp.features.texttojyutping

/**
 * 顺序播放预检结果。
 */
internal data class TextToJyutpingSequencePlan(
    val items: List<TextToJyutpingSequenceItem>,
    val limited: Boolean,
)
