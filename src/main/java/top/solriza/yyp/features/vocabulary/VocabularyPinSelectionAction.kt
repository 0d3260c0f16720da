/*
 * Bundles the custom pin's validity, normalized value and the select and dismiss callbacks into a
 * no-argument action that calls selectCustomPin.
 */
package top.solriza.yyp.features.vocabulary

internal class VocabularyPinSelectionAction(
    private val customPinValid: Boolean,
    private val onSelect: (String) -> Unit,
    private val normalizedCustomPin: String,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() = selectCustomPin(
        customPinValid,
        onSelect,
        normalizedCustomPin,
        onDismiss,
    )
}
