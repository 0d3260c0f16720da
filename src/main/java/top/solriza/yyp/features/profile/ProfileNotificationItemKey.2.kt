package top.solriza.yyp.features.profile

private class ProfileNotificationItemKey(
    private val key: (index: Int, item: ProfileNotificationItem) -> Any,
    private val items: List<ProfileNotificationItem>
) : (Int) -> Any {
    /**
     * Throws if index is outside the captured list.
     */
    override fun invoke(index: Int): Any =
        key(
            index,
            items[index]
        )
}
