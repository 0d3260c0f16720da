/*
 * Returns a callback that passes an entry to toggleEntryPlayback on the shared playback
 * controller.
 */
package top.solriza.yyp.features.vocabulary

internal fun toggleEntryPlaybackAction2(
    playback: VocabularyPlaybackController
): (VocabularyPendingEntry) -> Unit {
    return { entry ->
        toggleEntryPlayback(
            playback = playback,
            entry = entry
        )
    }
}
