/*
 * Renders the user-settings body from four slots supplied by the caller. YypAdaptiveBox provides
 * window information, which picks one of two layouts: each section as its own lazy item, or all
 * four inside a single card. The color slot receives a Color argument, so it knows which
 * background to use: profileCardContainer in the compact layout and profilePageBackground in the
 * wide one. This function keeps no state, and both layouts compose the slots in the same order:
 * first, color, second, third.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.YypAdaptiveBox

// Lays out the user settings screen body, choosing a compact or wide arrangement of its cards.
@Composable
internal fun ProfileUserSettingScreenBody(
    firstSection: @Composable () -> Unit,
    colorSection: @Composable (Color) -> Unit,
    secondSection: @Composable () -> Unit,
    thirdSection: @Composable () -> Unit,
    modifier: Modifier
) {
    YypAdaptiveBox(
        modifier = modifier
    ) { windowInfo ->
        if (windowInfo.isCompactWidth) {
            // Compact width gives four separate items spaced 22dp apart. Each is capped at 760dp
            // and centered by the column's horizontal alignment.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    ProfileUserSettingCard(
                        modifier = Modifier
                            .widthIn(max = 760.dp)
                            .fillMaxWidth()
                    ) {
                        firstSection()
                    }
                }
                item {
                    // The color section sits in a plain Column instead of a card, with 10dp
                    // between its children.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 760.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        colorSection(profileCardContainer)
                    }
                }
                item {
                    // The second and third cards set their own padding (24dp by 28dp here, 20dp on
                    // every side below). The first card passes none, so it uses whatever default
                    // ProfileUserSettingCard has.
                    ProfileUserSettingCard(
                        modifier = Modifier
                            .widthIn(max = 760.dp)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 28.dp)
                    ) {
                        secondSection()
                    }
                }
                item {
                    ProfileUserSettingCard(
                        modifier = Modifier
                            .widthIn(max = 760.dp)
                            .fillMaxWidth(),
                        contentPadding = PaddingValues(20.dp)
                    ) {
                        thirdSection()
                    }
                }
            }
        } else {
            // Wide width uses a single item. Its horizontal padding comes from windowInfo, not the
            // fixed 20dp used in the compact branch.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = windowInfo.pageHorizontalPadding,
                    vertical = 24.dp
                ),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    // This is capped at 720dp, slightly narrower than the compact 760dp cap, so on
                    // a wide window the content stays a centered column instead of stretching.
                    Column(
                        modifier = Modifier
                            .widthIn(max = 720.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Only the wide layout shows this heading above the card.
                        Text(
                            text = AppStrings.get(R.string.shell_7ceefd07f87a),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = AppColors.primaryText
                        )
                        // All four sections share this one card, which sets profileCardShape
                        // explicitly and uses 22dp padding. How the sections are spaced inside it
                        // depends on how ProfileUserSettingCard arranges its content.
                        ProfileUserSettingCard(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(22.dp),
                            shape = profileCardShape
                        ) {
                            firstSection()
                            // In this branch the color slot receives profilePageBackground, not
                            // profileCardContainer as in the compact layout.
                            colorSection(profilePageBackground)
                            secondSection()
                            thirdSection()
                        }
                    }
                }
            }
        }
    }
}
