/*
 * Makes a favorite action button show an 18 dp progress spinner in the given color while loading,
 * and keeps one-line helpers that read or assign Compose state holders for the translate favorites
 * list. The setters only assign the value; any recomposition comes from Compose observing those
 * states.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.features.translate.TranslatePlaybackSettings

// Small state setters and a content helper that shows a loading indicator
// or the given content inside a box.

@Composable
internal fun TranslateFavoriteActionButtonContent(
  loading: Boolean,
  color: Color,
  content: @Composable () -> Unit,
) {
  Box(contentAlignment = Alignment.Center) {
    // When loading is true the content lambda is not invoked at all, so the spinner replaces the
    // content rather than drawing over it.
    if (loading) {
      CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        color = color,
        strokeWidth = 2.dp,
      )
    } else {
      Box(contentAlignment = Alignment.Center) {
        content()
      }
    }
  }
}

/**
 * Reading state.value during composition subscribes the caller to later changes of the list state.
 */
internal fun readListUiState(
  state: State<ProfileTranslateFavoriteListUiState>,
): ProfileTranslateFavoriteListUiState = state.value

private fun setPlaybackSettings(
  state: MutableState<TranslatePlaybackSettings?>,
  settings: TranslatePlaybackSettings?,
) {
  // Null is accepted and clears the stored settings.
  state.value = settings
}

internal fun setFavoriteItem(
  state: MutableState<TranslateFavoriteItem?>,
  item: TranslateFavoriteItem?,
) {
  state.value = item
}

internal fun setFavoriteNotice(
  state: MutableState<TranslateFavoriteNotice?>,
  notice: TranslateFavoriteNotice?,
) {
  state.value = notice
}

private fun setFirstText(state: MutableState<String>, text: String) {
  state.value = text
}

private fun setSecondText(state: MutableState<String>, text: String) {
  state.value = text
}

private fun setThirdText(state: MutableState<String>, text: String) {
  state.value = text
}

/**
 * Writing intValue stores the index without boxing it.
 */
private fun setListIndex(state: MutableIntState, index: Int) {
  state.intValue = index
}

private fun setSwipeIndex(state: MutableIntState, index: Int) {
  state.intValue = index
}
