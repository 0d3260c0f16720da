/*
 * Adapts an (index, item) key function to the list's index-only key form by looking up
 * items[index].
 */
package top.solriza.yyp.features.profile

internal class ProfileLikeItemKey(
    private val key: (Int, ProfileReceivedLikeItem) -> Any,
    private val items: List<ProfileReceivedLikeItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
