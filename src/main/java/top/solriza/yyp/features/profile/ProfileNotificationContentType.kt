/*
 * Returns null as the content type of every notification index; an out-of-range index throws.
 */
package top.solriza.yyp.features.profile

internal class ProfileNotificationContentType(
    private val items: List<ProfileNotificationItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
