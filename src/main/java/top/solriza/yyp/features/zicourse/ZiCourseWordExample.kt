/*
 * Holds one example word read from JSON, with its CHS form and jyutping. displayWord returns
 * whichever form the script mode selects, while jyutping is returned as stored.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.settings.ContentScriptMode

data class ZiCourseWordExample(
    val word: String,
    val wordCHS: String,
    val jyutping: String,
) {
    fun displayWord(scriptMode: ContentScriptMode): String = scriptMode.resolve(word, wordCHS)

    companion object {
        fun fromJson(json: JSONObject): ZiCourseWordExample = ZiCourseWordExample(
            word = json.optFlexibleString("word"),
            wordCHS = json.optFlexibleString("wordCHS"),
            jyutping = json.optFlexibleString("jyutping"),
        )
    }
}
