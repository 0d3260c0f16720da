/*
 * Turns a per-item key function into a lookup by list index.
 */
package top.solriza.yyp.features.video

internal fun <T> itemKeyAt(items: List<T>, key: (T) -> Any): (Int) -> Any =
    { index -> key(items[index]) }
