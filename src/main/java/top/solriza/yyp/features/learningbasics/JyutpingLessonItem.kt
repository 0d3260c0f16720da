/*
 * Holds one lesson entry. hanziCHT defaults to hanzi, and id joins roman and hanzi with a hyphen,
 * for example "b-巴".
 */
package top.solriza.yyp.features.learningbasics

import top.solriza.yyp.core.settings.ContentScriptMode

internal data class JyutpingLessonItem(
    val roman: String,
    val hanzi: String,
    val hanziCHT: String = hanzi
) {
    val id: String = "$roman-$hanzi"

    /**
     * Passes hanziCHT, or hanzi when hanziCHT is blank, and then hanzi, to
     * ContentScriptMode.resolve, which picks one.
     */
    fun displayHanzi(scriptMode: ContentScriptMode): String {
        return scriptMode.resolve(
            hanziCHT.ifBlank { hanzi },
            hanzi
        )
    }
}
