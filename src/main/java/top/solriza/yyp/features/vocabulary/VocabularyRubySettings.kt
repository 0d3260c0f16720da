/*
 * Pairs a ruby token display style with a pinyin scheme as one immutable data value.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

data class VocabularyRubySettings(
    val displayStyle: RubyTokenDisplayStyle,
    val pinyinScheme: RubyPinyinScheme
)
