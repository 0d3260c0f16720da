/*
 * Binds one pinyin scheme to displayPinyin so the pair acts as a single (String) -> String
 * function.
 */
package top.solriza.yyp.features.zicourse

import top.solriza.yyp.core.ruby.RubyPinyinScheme

internal class PinyinDisplay(
    private val pinyinScheme: RubyPinyinScheme
) : (String) -> String {
    override fun invoke(text: String): String = displayPinyin(pinyinScheme, text)
}
