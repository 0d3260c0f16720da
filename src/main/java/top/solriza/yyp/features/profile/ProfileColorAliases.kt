package top.solriza.yyp.features.profile

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Lower-case names for the profile palette of ProfileUiComponents.kt, which most profile screens
// (and SolriZaApp's profile tab background) read. They live in their own file because each would
// compile to the same JVM getter as its capitalised twin.

internal val profileCardShape: RoundedCornerShape
    get() = ProfileCardShape

internal val profileCardContainer: Color
    @Composable get() = ProfileCardContainer

internal val profileMutedText: Color
    @Composable get() = ProfileMutedText

internal val profileTertiaryText: Color
    @Composable get() = ProfileTertiaryText

internal val profileDividerColor: Color
    @Composable get() = ProfileDividerColor

internal val profilePageBackground: Color
    @Composable get() = ProfilePageBackground

internal val profileDestructiveColor: Color
    @Composable get() = ProfileDestructiveColor
