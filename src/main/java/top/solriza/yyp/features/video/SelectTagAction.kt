/*
 * Wraps selectTag in a callback that writes the chosen tag, or null, into the slug and id states.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableState
import top.solriza.yyp.features.common.MediaListFilterTag

internal fun selectTagAction(
    activeTagSlug: MutableState<String>,
    activeTagId: MutableState<String>,
): (MediaListFilterTag?) -> Unit = { tag ->
    selectTag(activeTagSlug, activeTagId, tag)
}
