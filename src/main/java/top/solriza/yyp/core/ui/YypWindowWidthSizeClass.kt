/*
 * Width buckets from smallest to largest; the >= checks depend on this order.
 */
package top.solriza.yyp.core.ui

enum class YypWindowWidthSizeClass {
    Compact,
    Medium,
    Expanded,
    Large,
    ExtraLarge,
}
