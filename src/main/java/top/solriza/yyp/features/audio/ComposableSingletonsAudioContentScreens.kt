/*
 * Collects fixed content pieces for several screens: top-bar titles, back-arrow icons, a list
 * hero, loading and spacer items for both lists and grids, text labels and a promotion icon. Each
 * is an object val, so every read hands out the same lambda instance, and every string is resolved
 * through AppStrings.get only when the lambda is composed. Lambdas with a LazyItemScope receiver
 * fit only lazy-list item slots, and those with LazyGridItemScope fit only lazy-grid slots, which
 * is why some bodies appear twice.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypTopBarTitle

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsAudioContentScreens {
    internal val `lambda$1367162373`: @Composable () -> Unit =
        
            @Composable
            {
                // YypTopBarTitle receives the already-resolved string, not a resource id.
                YypTopBarTitle(AppStrings.get(R.string.media_16040dba8cc6))
            }
        

    internal val `lambda$-564268699`: @Composable () -> Unit =
        
            @Composable
            { 
                // This is the first of three back-arrow icons in this object that use the same
                // description resource. They are separate vals with identical bodies.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.media_11d024154013),
                )
            }
        

    internal val `lambda$-1431563766`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                // AudioHomeHero takes no arguments here, so everything it shows comes from inside
                // it.
                AudioHomeHero()
            }
        

    internal val `lambda$1220308929`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                // Adds a fixed 12.dp gap as its own list item. The same height appears in
                // lambda$-809264897 and lambda$1852993823.
                Spacer(modifier = Modifier.height(height = 12.dp))
            }
        

    internal val `lambda$1537088958`: @Composable () -> Unit =
        
            @Composable
            {
                YypTopBarTitle(AppStrings.get(R.string.media_6ae5b05ad113))
            }
        

    internal val `lambda$-1295609570`: @Composable () -> Unit =
        
            @Composable
            { 
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.media_11d024154013),
                )
            }
        

    internal val `lambda$529105537`: @Composable () -> Unit =
        
            @Composable
            { 
                // The Column has 16.dp of padding on all sides and 8.dp between children. The two
                // Text lines sit 8.dp apart inside a box that is 32.dp larger than their content
                // in each direction.
                Column(
                    modifier = Modifier.padding(all = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(space = 8.dp),
                ) {
                    // Colours are fixed to white rather than taken from the theme, so the text
                    // depends on the background behind this Column for contrast.
                    Text(
                        text = AppStrings.get(R.string.media_5cc174464806),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // copy(alpha = 0.9f) keeps the colour white but at 90% opacity, so this line
                    // reads slightly dimmer than the bold title above.
                    Text(
                        text = AppStrings.get(R.string.media_56d9dc29faf3),
                        color = Color.White.copy(alpha = 0.9f),
                    )
                }
            }
        

    internal val `lambda$-609323209`: @Composable () -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_7c801934b58b))
            }
        

    internal val `lambda$-1658695210`: @Composable () -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_e74266de42d8))
            }
        

    internal val `lambda$944904542`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                // Uses the same resource id as lambda$877073640 in the common UI object.
                Text(AppStrings.get(R.string.media_1ad0763dcadf))
            }
        

    internal val `lambda$-1153839460`: @Composable RowScope.() -> Unit =
        
            @Composable
            { 
                Text(AppStrings.get(R.string.media_4d0b4688c787))
            }
        

    internal val `lambda$-1542243297`: @Composable () -> Unit =
        
            @Composable
            {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.media_11d024154013),
                )
            }
        

    internal val `lambda$2095044574`: @Composable LazyGridItemScope.() -> Unit =
        
            @Composable
            paramLazyGridItemScope@
            { 
                // Uses the same message resource as lambda$310587680. This copy has a
                // LazyGridItemScope receiver so it can fill a grid item slot.
                AppLoadingIndicator(message = AppStrings.get(R.string.media_3d79f2b56578))
            }
        

    internal val `lambda$-809264897`: @Composable LazyGridItemScope.() -> Unit =
        
            @Composable
            paramLazyGridItemScope@
            { 
                Spacer(modifier = Modifier.height(height = 12.dp))
            }
        

    internal val `lambda$310587680`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                // List-scoped twin of lambda$2095044574 with identical content.
                AppLoadingIndicator(message = AppStrings.get(R.string.media_3d79f2b56578))
            }
        

    internal val `lambda$1852993823`: @Composable LazyItemScope.() -> Unit =
        
            @Composable
            paramLazyItemScope@
            { 
                Spacer(modifier = Modifier.height(height = 12.dp))
            }
        

    internal val `lambda$1178747392`: @Composable () -> Unit =
        
            @Composable
            {
                // contentDescription is null, so the icon is decorative to accessibility. The 6.dp
                // padding on every side makes a default 24.dp icon take 36.dp across.
                Icon(
                    imageVector = Icons.Filled.Campaign,
                    contentDescription = null,
                    modifier = Modifier.padding(all = 6.dp),
                    tint = audioPromotionText,
                )
            }
        
}
