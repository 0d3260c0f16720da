/*
 * Models one annotated character with ordered pin candidates, the first being the shown one;
 * fromBackend normalizes input, and reindexed rebuilds through it.
 */
package top.solriza.yyp.features.texttojyutping

/**
 * 结果页和后端共用的粤拼单字单元。
 */
data class TextToJyutpingToken(
    val word: String,
    val pins: List<String>,
    val row: Int,
    val col: Int,
) {
    /**
     * Includes the primary pin, so choosing another candidate yields a new id, e.g. 0-2-行-hang4.
     */
    val id = "${row}-${col}-${word}-${pins.firstOrNull().orEmpty()}"
    val primaryPin: String get() = pins.firstOrNull().orEmpty()
    val hasMultipleCandidates: Boolean get() = pins.size > 1
    /**
     * True only for letters ending in one tone digit 1-9, e.g. jyut6.
     */
    val isPlayable: Boolean get() = primaryPin.matches(Regex("^[A-Za-z]+[1-9]$"))

    fun selectedPin(pin: String): TextToJyutpingToken {
        val normalized = pin.trim()
        if (normalized.isEmpty()) return this
        // Moves the chosen pin to the front, adding it if absent, without duplicating it.
        return copy(pins = listOf(normalized) + pins.filterNot { it == normalized })
    }

    /**
     * Rebuilding through fromBackend re-trims and deduplicates pins, with no dictionary lookup.
     */
    fun reindexed(row: Int, col: Int): TextToJyutpingToken {
        return fromBackend(
            word = word,
            pins = pins,
            row = row,
            col = col,
        )
    }

    companion object {
        internal fun fromBackend(
            word: String,
            pins: List<String>,
            row: Int,
            col: Int,
            pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty,
        ): TextToJyutpingToken {
            val normalizedWord = word.trim()
            val normalizedPins = (pins + pinDictionary.pinsFor(normalizedWord))
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
            return TextToJyutpingToken(
                word = normalizedWord,
                pins = normalizedPins.ifEmpty { listOf(normalizedWord) },
                row = row,
                col = col,
            )
        }
    }
}
