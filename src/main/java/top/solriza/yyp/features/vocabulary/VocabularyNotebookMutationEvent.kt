/*
 * Latest notebook change. The bus starts from these defaults, so serial 0 means nothing has been
 * published yet.
 */
package top.solriza.yyp.features.vocabulary

internal data class VocabularyNotebookMutationEvent(
    val serial: Long = 0L,
    val mutation: VocabularyNotebookMutation = VocabularyNotebookMutation.Changed,
)
