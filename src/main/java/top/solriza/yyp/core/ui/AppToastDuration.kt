/*
 * Two toast display lengths for app code to choose from.
 */
package top.solriza.yyp.core.ui

enum class AppToastDuration {
    Short,
    Long,
}
