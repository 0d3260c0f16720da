/*
 * Zero window insets on every side, for check-in scaffold content.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.dp

val CheckinScaffoldContentWindowInsets = WindowInsets(0.dp, 0.dp, 0.dp, 0.dp)
