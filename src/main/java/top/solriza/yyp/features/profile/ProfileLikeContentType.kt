/*
 * Returns null as the content type of every row index; an out-of-range index throws.
 */
package top.solriza.yyp.features.profile

internal class ProfileLikeContentType(
    private val items: List<ProfileReceivedLikeItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
