/*
 * Supplies fixed composable lambdas for the song detail screen: a back-arrow icon, a top spacer
 * and several text labels. Each label looks up its string through AppStrings by resource id each
 * time it composes. As vals in an object, each lambda is built once and the same instance is
 * reused wherever it is passed.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal object SongDetailScreenComposables {
    val arrowBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = AppStrings.get(R.string.media_11d024154013))
    }

    /**
     * The LazyItemScope receiver lets this serve as a lazy list item, leaving 110 dp of blank
     * height above later items.
     */
    val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(110.dp))
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas can be
     * passed straight in.
     */
    val firstTextButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_cb63c62e50f8))
    }

    val plainText: @Composable () -> Unit = {
        Text(AppStrings.get(R.string.media_a323ce0e3b6d))
    }

    val secondTextButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_6c01b0cfd0e4))
    }

    val thirdTextButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_4d0b4688c787))
    }

    val plainTextAlt: @Composable () -> Unit = {
        Text(AppStrings.get(R.string.media_7c801934b58b))
    }

    val fourthTextButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_1ad0763dcadf))
    }

    /**
     * Uses the same string resource as thirdTextButtonText, so both show one label.
     */
    val fifthTextButtonText: @Composable RowScope.() -> Unit = {
        Text(AppStrings.get(R.string.media_4d0b4688c787))
    }
}
