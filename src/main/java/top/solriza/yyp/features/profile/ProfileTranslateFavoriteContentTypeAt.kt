package top.solriza.yyp.features.profile

// Default content type: no type for any item
private fun <T> contentTypeAt(items: List<T>): (Int) -> Any? = { index: Int ->
    items[index]
    null
}
