/*
 * Two named styles for an active ruby token.
 */
package top.solriza.yyp.core.ruby

enum class RubyTokenActiveStyle {
    SURFACE,
    TEXT_ONLY,
}
