/*
 * Lists the two tabs of the candidate sheet, Pinyin and Edit.
 */
package top.solriza.yyp.features.texttojyutping

internal enum class CandidateSheetTab {
    Pinyin,
    Edit
}
