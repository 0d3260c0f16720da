/*
 * Picks which of two edit-guidance texts the source-edit prompt shows.
 */
package top.solriza.yyp.features.texttojyutping

/**
 * 返回编辑和点击编辑按钮的两套说明。
 */
enum class TextToJyutpingSourceEditPrompt {
    BackHint,
    EditAction,
}
