/*
 * Adapts an (index, notification) key function to the grid's index-only key form via items[index].
 */
package top.solriza.yyp.features.profile

internal class ProfileNotificationItemKey(
    private val key: (Int, ProfileNotificationItem) -> Any,
    private val items: List<ProfileNotificationItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
