/*
 * Enumerates the logical parts a subtitle segment is split into.
 */
package top.solriza.yyp.features.common

/**
 * 标记字幕片段的逻辑部分。
 */
internal enum class MediaSubtitleSegmentPart {
    LeadingPunctuation,
    Content,
    TrailingPunctuation,
    Divider,
    Annotation,
}
