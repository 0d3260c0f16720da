/*
 * Adapts an index-and-item key function into an index-only lookup over the list.
 */
package top.solriza.yyp.features.profile

private fun <T> keyAt(key: (index: Int, item: T) -> Any, items: List<T>): (Int) -> Any =
    { index: Int ->
        key(index, items[index])
    }
