/*
 * Copies the expandedStandard flag into the subtitle-only list mode holder, overwriting its
 * previous value.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState

internal suspend fun subtitleOnlyListModeEffect(
    expandedStandard: Boolean,
    subtitleOnlyListModeDelegate: MutableState<Boolean>
) {
    subtitleOnlyListModeDelegate.value = expandedStandard
}
