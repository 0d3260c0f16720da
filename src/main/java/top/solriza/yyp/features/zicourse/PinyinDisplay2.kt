/*
 * A private copy of the same adapter: it fixes a scheme and delegates every string to
 * displayPinyin.
 */
package top.solriza.yyp.features.zicourse

import top.solriza.yyp.core.ruby.RubyPinyinScheme

private class PinyinDisplay2(
    private val pinyinScheme: RubyPinyinScheme
) : (String) -> String {
    override fun invoke(text: String): String = displayPinyin(pinyinScheme, text)
}
