/*
 * Maps words to lists of pins read from a bundled JSON asset and answers lookups by word.
 * fromAssets builds the map once, and any failure gives the shared empty dictionary.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import org.json.JSONObject

class TextToJyutpingPinDictionary private constructor(
    private val values: Map<String, List<String>>
) {
    /**
     * The argument is trimmed but stored keys are not, and an unknown word gives an empty list.
     */
    fun pinsFor(word: String): List<String> = values[word.trim()].orEmpty()

    companion object {
        val empty = TextToJyutpingPinDictionary(emptyMap())

        fun fromAssets(context: Context): TextToJyutpingPinDictionary =
            runCatching {
                context.assets.open("LongTextJyutpingPinDict.json").bufferedReader().use { reader ->
                    val json = JSONObject(reader.readText())
                    val values = linkedMapOf<String, List<String>>()
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val word = keys.next()
                        val pins = parsePins(json.opt(word))
                        // Blank words and words with no pins are left out, so every stored entry
                        // has at least one pin.
                        if (word.isNotBlank() && pins.isNotEmpty()) values[word] = pins
                    }
                    TextToJyutpingPinDictionary(values)
                }
            }.getOrDefault(empty)
    }
}
