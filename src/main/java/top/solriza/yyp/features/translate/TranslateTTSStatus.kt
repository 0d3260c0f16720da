/*
 * Holds a status string and audio URL; success also needs a non-blank URL.
 */
package top.solriza.yyp.features.translate

data class TranslateTTSStatus(
    val status: String,
    val audioUrl: String,
) {
    val isSuccess: Boolean
        get() = status == "success" && audioUrl.isNotBlank()

    val isFailed: Boolean
        get() = status == "failed"
}
