/*
 * No-argument callback that passes its playlist's uuid to the open handler.
 */
package top.solriza.yyp.features.listening

internal class OpenPlaylistAction(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: ListeningPlaylist,
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist(playlist.uuid)
    }
}
