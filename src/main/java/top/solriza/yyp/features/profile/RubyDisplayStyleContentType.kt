/*
 * Turns an item-based content-type function into the grid's index-based form by reading
 * items[index] first.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

private class RubyDisplayStyleContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<RubyTokenDisplayStyle>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType(items[index])
}
