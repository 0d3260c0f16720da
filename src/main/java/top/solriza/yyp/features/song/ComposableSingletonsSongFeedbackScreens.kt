/*
 * Holds ready-made composable lambdas for two song feedback screens: top bar titles, back icons, a
 * text button label, an add icon and a loading state card. Each loading item nests in the same
 * order: a lazy list item places SongFeedbackCenteredBox, which holds a width-capped
 * SongFeedbackStateCard, whose column shows a spinner above a secondary-coloured message. Each
 * value is a single lambda created once when the file's values are initialized.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

internal val topBarTitle: @Composable () -> Unit = {
  YypTopBarTitle(AppStrings.get(R.string.media_0b485a822925))
}

/**
 * Both back icons use the same resource for their accessibility description.
 */
internal val backIcon: @Composable () -> Unit = {
  Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        AppStrings.get(R.string.media_11d024154013)
      )
}

/**
 * Runs in ColumnScope, so the card stacks the spinner above the message text.
 */
internal val loadingContent: @Composable ColumnScope.() -> Unit = {
  CircularProgressIndicator(strokeWidth = 2.dp)
      Text(
        text = AppStrings.get(R.string.media_3a80f473a41f),
        color = SongSecondaryText,
        style = MaterialTheme.typography.bodyMedium
      )
}

/**
 * Modifier order matters: width is capped at 760dp, then filled, then padded inside that width. On
 * a 400dp screen the card is 400dp wide with 364dp for content; on a 1000dp screen it stops at
 * 760dp with 724dp for content.
 */
internal val centeredStateCard: @Composable () -> Unit = {
  SongFeedbackStateCard(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 18.dp),
        content = loadingContent
      )
}

internal val lazyStateCardItem: @Composable LazyItemScope.() -> Unit = {
  SongFeedbackCenteredBox(content = centeredStateCard)
}

internal val textButtonLabel: @Composable RowScope.() -> Unit = {
  Text(AppStrings.get(R.string.media_7f9b4875aa6e))
}

internal val secondTopBarTitle: @Composable () -> Unit = {
  YypTopBarTitle(AppStrings.get(R.string.media_0f2d1b7a31cd))
}

internal val secondBackIcon: @Composable () -> Unit = {
  Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        AppStrings.get(R.string.media_11d024154013)
      )
}

/**
 * secondCenteredStateCard is declared below but is read only when this lambda runs, after every
 * value in the file is initialized.
 */
internal val secondLazyStateCardItem: @Composable LazyItemScope.() -> Unit = {
  SongFeedbackCenteredBox(content = secondCenteredStateCard)
}

internal val secondCenteredStateCard: @Composable () -> Unit = {
  SongFeedbackStateCard(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 18.dp),
        content = secondLoadingContent
      )
}

/**
 * Same layout as loadingContent, with a different message resource for the second screen.
 */
internal val secondLoadingContent: @Composable ColumnScope.() -> Unit = {
  CircularProgressIndicator(strokeWidth = 2.dp)
      Text(
        text = AppStrings.get(R.string.media_9f3da6c45924),
        color = SongSecondaryText,
        style = MaterialTheme.typography.bodyMedium
      )
}

internal val addIcon: @Composable () -> Unit = {
  Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = AppStrings.get(R.string.media_6f6f602fce8f)
    )
}
