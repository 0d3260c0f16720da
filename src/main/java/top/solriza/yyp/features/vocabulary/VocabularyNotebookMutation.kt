/*
 * Separates a newly added notebook entry from any other change, carried by each published event.
 */
package top.solriza.yyp.features.vocabulary

internal enum class VocabularyNotebookMutation {
    Added,
    Changed,
}
