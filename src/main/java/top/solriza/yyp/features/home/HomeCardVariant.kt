package top.solriza.yyp.features.home

/**
 * Renaming or reordering entries changes their name and ordinal values.
 */
internal enum class HomeCardVariant {
    Feature,
    Soft,
    Tool,
}
