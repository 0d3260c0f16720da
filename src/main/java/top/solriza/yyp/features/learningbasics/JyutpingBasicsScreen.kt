package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared shape constants and the colour getters that read their values from LearningBasicsColors.
private val panelShape = RoundedCornerShape(8.dp)

private val pageBackground: Color
    @Composable get() = LearningBasicsColors.jyutpingBackground

private val topSurface: Color
    @Composable get() = LearningBasicsColors.surface

private val segmentedTrack: Color
    @Composable get() = LearningBasicsColors.segmentedTrack

private val selectedSegmentBorder: Color
    @Composable get() = LearningBasicsColors.border

private val cardBorder: Color
    @Composable get() = LearningBasicsColors.border

private val secondaryText: Color
    @Composable get() = LearningBasicsColors.secondaryText

private val bottomBarBackground: Color
    @Composable get() = LearningBasicsColors.bottomBarBackground

private val primaryBlue: Color
    @Composable get() = LearningBasicsColors.brand

private val positiveGreen: Color
    @Composable get() = LearningBasicsColors.positiveGreen

/**
 * The 999.dp radius exceeds any expected half-height; Compose clamps corner radius to half the
 * shorter side, so this always draws a full pill.
 */
private val capsuleShape = RoundedCornerShape(999.dp)
