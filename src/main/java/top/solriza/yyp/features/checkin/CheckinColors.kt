package top.solriza.yyp.features.checkin

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors

// The check-in screens' palette, mapped onto the app's shared colours so light and dark themes
// follow AppColors; the few accents the app has no name for get their own light and dark pair.

internal val checkinPageBackground: Color
    @Composable get() = AppColors.groupedBackground

internal val checkinSurface: Color
    @Composable get() = AppColors.surface

internal val checkinPrimaryText: Color
    @Composable get() = AppColors.primaryText

internal val checkinSecondaryText: Color
    @Composable get() = AppColors.secondaryText

internal val checkinTertiaryText: Color
    @Composable get() = AppColors.tertiaryText

internal val checkinSeparator: Color
    @Composable get() = AppColors.separator

internal val checkinSubtleStroke: Color
    @Composable get() = AppColors.subtleStroke

internal val checkinBrand: Color
    @Composable get() = AppColors.brand

internal val checkinBrandWash: Color
    @Composable get() = AppColors.brandWash

internal val checkinWarning: Color
    @Composable get() = AppColors.warningText

internal val checkinDanger: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B))

internal val checkinSuccess: Color
    @Composable get() = AppColors.dynamic(Color(0xFF34C759), Color(0xFF30D158))

/** The empty part of progress bars and scrubbers. */
internal val checkinTrack: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE5E5EA), Color(0xFF3A3F4A))

internal val checkinPlaybackButtonSurface: Color
    @Composable get() = AppColors.secondarySurface

/** Playback buttons with no audio behind them: a step quieter than the normal button surface. */
internal val checkinMutedButtonSurface: Color
    @Composable get() = AppColors.dynamic(Color(0xFFF2F2F7), Color(0xFF1F232B))

internal val checkinDisabledSurface: Color
    @Composable get() = AppColors.dynamic(Color(0xFFD1D1D6), Color(0xFF3A4352))

/** The track behind segmented controls and steppers in the settings sheet. */
internal val checkinControlSurface: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE9E9EE), Color(0xFF2C2F38))
