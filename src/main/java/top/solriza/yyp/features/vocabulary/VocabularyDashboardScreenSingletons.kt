/*
 * Holds the vocabulary dashboard's fixed pieces of Compose UI as lambdas stored in one object.
 * Each lambda is built once, when the object is first used, so callers pass the same instance
 * every time instead of making a new lambda on each recomposition. The receiver type of each
 * lambda decides which slot it can fill: a plain slot, a lazy list item, a column, or a
 * button-style row. The text is looked up through AppStrings.get each time a lambda runs, not when
 * the object is created.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.ui.yypScaledText

internal object VocabularyDashboardScreenSingletons {
    internal val topBarTitleLambda: @Composable () -> Unit = {
        YypTopBarTitle(AppStrings.get(R.string.learning_vocabulary_dashboard_screen_6cccec50))
    }

    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415)
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item,
     * adding a 6dp gap between rows.
     */
    internal val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
    }

    /**
     * The column has a fixed 190dp height and 18dp padding on every side. SpaceBetween then puts
     * the icon badge at the top and the title at the bottom edge of the card.
     */
    internal val cardContentLambda: @Composable ColumnScope.() -> Unit = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(190.dp)
                        .padding(18.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The corner radius of 24dp is half the 48dp size, so the translucent white
                    // background is drawn as a circle behind the plus icon.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(24.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // A null contentDescription leaves the icon unread by accessibility
                        // services, so the title text below is what they announce.
                        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(30.dp), tint = Color.White)
                    }
                    // Uses the same string resource as buttonTitleLambda, here in white at
                    // titleMedium style.
                    Text(
                        AppStrings.get(R.string.learning_vocabulary_dashboard_screen_ab38fd5c),
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }

    /**
     * The RowScope receiver matches a Material3 Button content slot. This label and
     * buttonLabelLambda2 show the same string.
     */
    internal val buttonLabelLambda: @Composable RowScope.() -> Unit = {
                        Text(AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d))
                    }

    internal val buttonLabelLambda2: @Composable RowScope.() -> Unit = {
                        Text(AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d))
                    }

    /**
     * The font size goes through yypScaledText with 18.sp as its input, instead of using a fixed
     * 18sp.
     */
    internal val buttonTitleLambda: @Composable RowScope.() -> Unit = {
                            Text(
                                text = AppStrings.get(R.string.learning_vocabulary_dashboard_screen_ab38fd5c),
                                fontSize = yypScaledText(18.sp),
                                fontWeight = FontWeight.Medium
                            )
                        }
}
