/*
 * Key function that ignores its argument and always returns null.
 */
package top.solriza.yyp.features.video

internal val noItemKey: (Any?) -> Any? = { null }
