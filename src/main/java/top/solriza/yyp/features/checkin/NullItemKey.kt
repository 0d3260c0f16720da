/*
 * A key function that ignores its item and always returns null.
 */
package top.solriza.yyp.features.checkin

private val NullItemKey: (Any?) -> Any? = { null }
