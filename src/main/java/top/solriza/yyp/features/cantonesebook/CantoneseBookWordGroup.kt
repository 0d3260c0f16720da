package top.solriza.yyp.features.cantonesebook

import org.json.JSONObject
import top.solriza.yyp.features.audio.AudioSubtitleSegment
import top.solriza.yyp.features.audio.AudioSubtitleWord

/**
 * One word group of a book sentence in the legacy format: the group's characters ("text", a
 * string or a list), one jyutping syllable per character ("pinyin") and the group's gloss
 * ("translation"). A plain string is a group of its characters without readings. Punctuation
 * characters have no reading; they are attached to the character before them, or to the next one
 * at the start of a group.
 */
internal class CantoneseBookWordGroup(
    private val id: String,
    private val characters: List<String>,
    private val pinyins: List<String>,
    private val translation: String,
) {
    /** The group as one subtitle segment with one word per character, so each plays its own syllable. */
    val mediaSegment: AudioSubtitleSegment
        get() {
            val words = mutableListOf<AudioSubtitleWord>()
            var leadingPunctuation = ""
            var pinyinIndex = 0
            characters.forEachIndexed { index, character ->
                if (character.isLegacyPunctuation()) {
                    val last = words.removeLastOrNull()
                    if (last == null) {
                        leadingPunctuation += character
                    } else {
                        words.add(last.copy(trailingPunctuation = last.trailingPunctuation + character))
                    }
                    return@forEachIndexed
                }
                words.add(
                    AudioSubtitleWord(
                        id = "$id-w$index",
                        text = character,
                        pinyin = pinyins.getOrNull(pinyinIndex++).orEmpty(),
                        translation = translation,
                        leadingPunctuation = leadingPunctuation,
                        trailingPunctuation = "",
                    )
                )
                leadingPunctuation = ""
            }
            // A group of punctuation only keeps its marks as text.
            return AudioSubtitleSegment(
                id = id,
                text = characters.joinToString(""),
                translation = "",
                words = words,
            )
        }

    companion object {
        fun fromRaw(raw: Any?, id: String): CantoneseBookWordGroup {
            if (raw !is JSONObject) {
                return CantoneseBookWordGroup(id, flexibleStringList(raw), emptyList(), "")
            }
            return CantoneseBookWordGroup(
                id = id,
                characters = flexibleStringList(raw.opt("text")),
                pinyins = flexibleStringList(raw.opt("pinyin")),
                translation = flexibleString(raw.opt("translation")),
            )
        }
    }
}
