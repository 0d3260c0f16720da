/*
 * Moves one playlist item from fromIndex to toIndex and renumbers every sortOrder to its new
 * position. If either index is out of range, or both are equal, the same list is returned
 * unchanged.
 */
package top.solriza.yyp.features.listening

fun reorderListeningItems(
    items: List<ListeningPlaylistItem>,
    fromIndex: Int,
    toIndex: Int,
): List<ListeningPlaylistItem> {
    if (
        fromIndex !in items.indices ||
        toIndex !in items.indices ||
        fromIndex == toIndex
    ) {
        return items
    }
    return items.toMutableList()
        .apply { add(toIndex, removeAt(fromIndex)) }
        .mapIndexed { index, item -> item.copy(sortOrder = index) }
}
