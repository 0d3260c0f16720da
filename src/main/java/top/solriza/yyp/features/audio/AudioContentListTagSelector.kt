/*
 * Filter-tag click handler that forwards the tapped tag together with the shared active slug and
 * id states to audioContentListSelectTag.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import top.solriza.yyp.features.common.MediaListFilterTag

private class AudioContentListTagSelector(
    private val activeTagSlug: MutableState<String?>,
    private val activeTagId: MutableState<String?>,
) : (MediaListFilterTag) -> Unit {
    override fun invoke(tag: MediaListFilterTag) {
        audioContentListSelectTag(activeTagSlug, activeTagId, tag)
    }
}
