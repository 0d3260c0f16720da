/*
 * Exposes the jyutping basics screen's palette as composable getters that forward to
 * LearningBasicsColors, plus two private corner shapes.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared shape constants and the colour getters that read their values from LearningBasicsColors.
private val panelShape = RoundedCornerShape(8.dp)

internal val pageBackground: Color
    @Composable get() = LearningBasicsColors.jyutpingBackground

internal val topSurface: Color
    @Composable get() = LearningBasicsColors.surface

internal val segmentedTrack: Color
    @Composable get() = LearningBasicsColors.segmentedTrack

internal val selectedSegmentBorder: Color
    @Composable get() = LearningBasicsColors.border

/**
 * Uses the same LearningBasicsColors.border as selectedSegmentBorder, so changing that one source
 * recolours both.
 */
internal val cardBorder: Color
    @Composable get() = LearningBasicsColors.border

internal val secondaryText: Color
    @Composable get() = LearningBasicsColors.secondaryText

internal val bottomBarBackground: Color
    @Composable get() = LearningBasicsColors.bottomBarBackground

internal val primaryBlue: Color
    @Composable get() = LearningBasicsColors.brand

internal val positiveGreen: Color
    @Composable get() = LearningBasicsColors.positiveGreen

private val capsuleShape = RoundedCornerShape(999.dp)
