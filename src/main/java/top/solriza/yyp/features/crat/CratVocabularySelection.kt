/*
 * Turns character and word entries into selectable vocabulary candidates and expands sample items
 * into numbered test entries, optionally one entry per reading. Each candidate gets a trimmed word
 * and a reading whose inner whitespace runs collapse to single spaces.
 */
package top.solriza.yyp.features.crat

val CratCharEntry.vocabularySelectionCandidate: CratVocabularySelectionCandidate?
    get() {
        val hanzi = item.hanzi.trim()
        // A null pronunciation becomes an empty string through orEmpty, so the blank check rejects
        // it; for example "  sik6   faan6 " becomes "sik6 faan6".
        val pronunciation = pronunciation?.displayText?.trim()
            ?.split(Regex("\\s+"))
            ?.joinToString(" ")
            .orEmpty()
        if (hanzi.isBlank() || pronunciation.isBlank()) return null
        return CratVocabularySelectionCandidate(
            id = id,
            word = hanzi,
            pinyin = pronunciation,
        )
    }

fun CratWordItem.vocabularySelectionCandidate(
    pronunciationIndex: Int,
): CratVocabularySelectionCandidate? {
    // An out-of-range index yields null. The index is appended to the id, so id 42 with index 1
    // gives "42-1", and each reading of a word is selected separately.
    val pronunciation = pronunciations.getOrNull(pronunciationIndex) ?: return null
    val word = textTrad.trim()
    val pinyin = pronunciation.displayText.trim()
        .split(Regex("\\s+"))
        .joinToString(" ")
    if (word.isBlank() || pinyin.isBlank()) return null
    return CratVocabularySelectionCandidate(
        id = "$id-$pronunciationIndex",
        word = word,
        pinyin = pinyin,
    )
}

fun buildCratTestEntries(
    samples: List<CratSampleItem>,
    expandsPronunciations: Boolean,
): List<CratTestEntry> {
    return buildList {
        samples.forEachIndexed { index, sample ->
            val slotNumber = index + 1
            val validPronunciations = sample.pronunciations
                .filter { it.displayText.isNotBlank() }
            val chosenPronunciations = if (expandsPronunciations && validPronunciations.size > 1) {
                validPronunciations
            } else {
                // With no non-blank reading this is a one-element list holding null, so every
                // sample still yields one entry.
                listOf(validPronunciations.firstOrNull())
            }
            chosenPronunciations.forEachIndexed { pronunciationIndex, pronunciation ->
                add(
                    CratTestEntry(
                        sampleId = sample.id,
                        questionNumber = slotNumber,
                        text = sample.text,
                        pronunciation = pronunciation,
                        variantIndex = pronunciationIndex,
                        variantCount = chosenPronunciations.size,
                    ),
                )
            }
        }
    }
}
