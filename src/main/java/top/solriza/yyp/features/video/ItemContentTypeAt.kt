/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package top.solriza.yyp.features.video

internal fun <T> itemContentTypeAt(items: List<T>, contentType: (T) -> Any?): (Int) -> Any? =
    { index -> contentType(items[index]) }
