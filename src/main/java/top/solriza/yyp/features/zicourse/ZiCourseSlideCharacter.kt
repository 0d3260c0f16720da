/*
 * Parses one slide character from JSON, keeping both script forms and letting a ContentScriptMode
 * choose between them at display time. fromJson turns each raw pronunciation object into a
 * ZiCoursePronunciation and keeps only those with pinyin.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.settings.ContentScriptMode

data class ZiCourseSlideCharacter(
    val character: String,
    val characterCHS: String,
    val pronunciations: List<ZiCoursePronunciation>,
    val index: Int,
) {
    /**
     * The script mode alone picks between the two stored forms; neither string is checked for
     * blank here.
     */
    fun displayCharacter(scriptMode: ContentScriptMode): String = scriptMode.resolve(character, characterCHS)

    companion object {
        fun fromJson(json: JSONObject): ZiCourseSlideCharacter {
            // "pronunciation" may be a single object or an array of objects
            val pronunciations = when (val value = json.opt("pronunciation")) {
                is JSONArray -> value.jsonObjects()
                is JSONObject -> listOf(value)
                else -> emptyList()
            }.map(ZiCoursePronunciation::fromJson).filter { it.pinyin.isNotBlank() }
            return ZiCourseSlideCharacter(
                character = json.optFlexibleString("character"),
                characterCHS = json.optFlexibleString("characterCHS"),
                pronunciations = pronunciations,
                index = json.optFlexibleInt("index"),
            )
        }
    }
}
