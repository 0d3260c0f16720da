package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.AppColors

private val panelShape = RoundedCornerShape(8.dp)

/**
 * Trims before truncating, so leading or trailing spaces never use up the 10-character limit; "
 * nei5 " becomes "nei5".
 */
private fun limitJyutpingInput(value: String): String = value.trim().take(10)

/**
 * Marked composable, so it can only be called from composition, where the AppColors values are
 * resolved.
 */
@Composable
private fun jyutpingLookupColors(): JyutpingLookupColors = JyutpingLookupColors(
    scene = AppColors.groupedBackground,
    panel = AppColors.surface,
    inputInset = AppColors.secondarySurface,
    inputShell = AppColors.dynamic(Color(0xFFF8FAFC), Color(0xFF20242D)),
    panelStroke = AppColors.subtleStroke,
    separator = AppColors.separator,
    primaryText = AppColors.primaryText,
    secondaryText = AppColors.secondaryText,
    tertiaryText = AppColors.tertiaryText,
    accent = AppColors.brand,
    searchBadgeTint = AppColors.dynamic(Color(0xFFE5E7EB), Color(0xFF3A4352)),
    listeningIndicatorTint = AppColors.dynamic(Color(0xFFB7BCC5), Color(0xFF64748B)),
)
