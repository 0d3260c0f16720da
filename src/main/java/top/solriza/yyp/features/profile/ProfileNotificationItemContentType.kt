package top.solriza.yyp.features.profile

private class ProfileNotificationItemContentType(
    private val items: List<ProfileNotificationItem>
) : (Int) -> Any? {
    // No content type is used; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // Throws for an out-of-range index, like the key lookup.
        items[index]
        return null
    }
}
