/*
 * Binds one notification to the open callback as a no-argument action that passes that item.
 */
package top.solriza.yyp.features.profile

internal class ProfileNotificationOpenAction(
    private val onOpen: (ProfileNotificationItem) -> Unit,
    private val item: ProfileNotificationItem
) : () -> Unit {
    override fun invoke() {
        onOpen(item)
    }
}
