/*
 * Models a saved-detail load as one of three states: loading, loaded with a detail, or failed with
 * a message.
 */
package top.solriza.yyp.features.texttojyutping

internal sealed interface SavedDetailPhase {
    data object Loading : SavedDetailPhase
    data class Loaded(val detail: TextToJyutpingSavedDetail) : SavedDetailPhase
    data class Failed(val message: String) : SavedDetailPhase
}
