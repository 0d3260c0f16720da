/*
 * Provides fixed slot content for the article screens as top-level composable lambdas: top-bar
 * titles, back arrows, lazy-grid items for the hero, the loading state and an 18dp gap, an intro
 * block and a VIP label. Each val is one shared lambda instance. Its strings are read through
 * AppStrings.get each time it is composed, not when the val is initialised.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText

internal val cratArticleTitle: @Composable () -> Unit = {
    YypTopBarTitle(AppStrings.get(R.string.learning_crat_article_screens_384d7a25))
}

/**
 * The content description is a string resource that the back icons in the other screen files also
 * pass, so editing that resource changes all of them.
 */
internal val cratArticleBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415))
}

internal val cratArticleHeroItem: @Composable LazyGridItemScope.() -> Unit = {
    CratArticleHero()
}

/**
 * The LazyGridItemScope receiver lets this be passed straight as the content of a lazy grid item,
 * the same way as the hero and spacer items.
 */
internal val cratArticleLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
    AppLoadingIndicator(AppStrings.get(R.string.learning_crat_article_screens_3a223bf9))
}

internal val cratArticleSpacerItem: @Composable LazyGridItemScope.() -> Unit = {
    Spacer(Modifier.height(18.dp))
}

/**
 * The 14dp padding applies on every side, and spacedBy puts 8dp only between the title and the
 * body text, not before the first or after the last.
 */
internal val cratArticleIntro: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val introTitle = AppStrings.get(R.string.learning_crat_article_screens_c568012a)
        Text(
            introTitle,
            fontSize = yypScaledText(22.sp),
            fontWeight = FontWeight.Bold,
            color = cratBrandText,
        )
        Text(
            AppStrings.get(R.string.learning_crat_article_screens_a377a54f),
            color = cratMutedText,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

internal val cratVipBadge: @Composable () -> Unit = {
    Text(
        "VIP",
        color = cratWarningText,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
    )
}

internal val cratArticleTitleAlt: @Composable () -> Unit = {
    YypTopBarTitle(AppStrings.get(R.string.learning_crat_article_screens_b4117244))
}

internal val cratArticleBackIconAlt: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415))
}
