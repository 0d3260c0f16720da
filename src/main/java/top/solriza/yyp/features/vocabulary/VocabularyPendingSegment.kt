/*
 * One segment of a pending word with its candidate readings; the first reading is the chosen one.
 */
package top.solriza.yyp.features.vocabulary

data class VocabularyPendingSegment(
    val word: String,
    val pins: List<String>,
) {
    val primaryPin: String
        get() = pins.firstOrNull().orEmpty()

    val hasAlternatives: Boolean
        get() = pins.size > 1

    fun select(pin: String): VocabularyPendingSegment {
        val selected = pin.trim()
        if (selected.isBlank()) return this
        // Moves the chosen reading to the front and removes its other copies. A blank pin leaves
        // the segment unchanged.
        return copy(pins = listOf(selected) + pins.filterNot { it == selected })
    }

    fun toSegment(): VocabularySegment =
        VocabularySegment(word = word, jyutping = primaryPin)
}
