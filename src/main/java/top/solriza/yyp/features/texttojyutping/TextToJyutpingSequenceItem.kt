package top.solriza.yyp.features.texttojyutping

import top.solriza.yyp.core.media.RemoteSpeechQueueItem

/**
 * 顺序播放中的单个播放项。
 */
internal data class TextToJyutpingSequenceItem(
    val tokenId: String,
    val row: Int,
    val queueItem: RemoteSpeechQueueItem,
)
