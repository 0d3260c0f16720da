/*
 * Height buckets from YypWindowAdaptiveInfo: under 480dp, under 900dp, then anything taller.
 */
package top.solriza.yyp.core.ui

enum class YypWindowHeightSizeClass {
    Compact,
    Medium,
    Expanded,
}
