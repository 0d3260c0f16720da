/*
 * Holds ready-made composable lambdas for the check-in history screens: titles, back arrows, a
 * button label, spacers and loading panels. Each one is stored once in a singleton, so callers
 * pass the same lambda instance on every recomposition. Text is looked up through AppStrings
 * inside each lambda body, so the lookup runs when the lambda composes, not when the object is
 * created.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * The fields are read-only and hold nothing but lambdas, so any screen can share them.
 */
internal object ComposableSingletonsCheckinHistoryScreenKt {
    internal val checkinHistoryTitle: @Composable (() -> Unit) = @Composable {
        YypTopBarTitle(AppStrings.get(R.string.media_b05baf64e0ba))
    }
    internal val checkinHistoryBackIcon: @Composable (() -> Unit) = @Composable {
        androidx.compose.material3.Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            AppStrings.get(R.string.media_11d024154013),
        )
    }
    /**
     * The RowScope receiver fits the content slot of Material3 buttons such as TextButton, whose
     * content runs inside a Row.
     */
    internal val textButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(AppStrings.get(R.string.media_a82c993d7388))
    }
    /**
     * With a LazyItemScope receiver, these can be passed straight in as lazy list item content.
     */
    internal val spacer12Item: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(Modifier.height(12.dp))
    }
    internal val spacer20Item: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(Modifier.height(20.dp))
    }
    internal val secondaryTitle: @Composable (() -> Unit) = @Composable {
        YypTopBarTitle(AppStrings.get(R.string.media_137d566298d5))
    }
    /**
     * This draws the same icon as checkinHistoryBackIcon, but it is a separate instance.
     */
    internal val secondaryBackIcon: @Composable (() -> Unit) = @Composable {
        androidx.compose.material3.Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            AppStrings.get(R.string.media_11d024154013),
        )
    }
    internal val spacer20ItemSecond: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(Modifier.height(20.dp))
    }
    /**
     * This and loadingPanelGridItem show the same text and differ only in receiver: lazy list
     * versus lazy grid.
     */
    internal val loadingPanelItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
        CheckinLoadingPanel(AppStrings.get(R.string.media_e39539e44166))
    }
    internal val loadingPanelGridItem: @Composable (LazyGridItemScope.() -> Unit) = @Composable {
        CheckinLoadingPanel(AppStrings.get(R.string.media_e39539e44166))
    }
    internal val loadingPanelItemSecond: @Composable (LazyItemScope.() -> Unit) = @Composable {
        CheckinLoadingPanel(AppStrings.get(R.string.media_1c19407b9cba))
    }
    internal val loadingPanelGridItemSecond: @Composable (LazyGridItemScope.() -> Unit) = @Composable {
        CheckinLoadingPanel(AppStrings.get(R.string.media_3c32a0738902))
    }
    /**
     * This shows the same text as loadingPanelGridItemSecond, but is for a lazy list rather than a
     * grid.
     */
    internal val loadingPanelItemThird: @Composable (LazyItemScope.() -> Unit) = @Composable {
        CheckinLoadingPanel(AppStrings.get(R.string.media_3c32a0738902))
    }
}
