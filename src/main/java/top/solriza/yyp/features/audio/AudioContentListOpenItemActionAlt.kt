/*
 * Binds one list item to openItem so a no-argument click handler opens it.
 */
package top.solriza.yyp.features.audio

private class AudioContentListOpenItemActionAlt(
    private val openItem: (AudioContentListItem) -> Unit,
    private val item: AudioContentListItem,
) : () -> Unit {
    override fun invoke() {
        openItem(item)
    }
}
