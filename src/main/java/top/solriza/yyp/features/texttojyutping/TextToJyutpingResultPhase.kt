/*
 * Represents a result lookup as one of three states: loading, failed with a message, or loaded
 * with a result.
 */
package top.solriza.yyp.features.texttojyutping

internal sealed interface TextToJyutpingResultPhase {
    data object Loading : TextToJyutpingResultPhase
    data class Failed(val message: String) : TextToJyutpingResultPhase
    data class Loaded(val result: TextToJyutpingResult) : TextToJyutpingResultPhase
}
