/*
 * Builds the body of a bottom sheet for choosing how many times a Jyutping sound plays, taking the
 * options and their labels from JyutpingPlayTimes. The caller owns the selected value: the sheet
 * only reads it to place a check mark and reports a tap through onSelect, then onDismiss. The
 * options sit in one rounded panel, with dividers only between rows.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent

/**
 * Corner shape for the options panel, created once at file level rather than on each
 * recomposition.
 */
private val panelShape = RoundedCornerShape(8.dp)

/**
 * Content of the play-times bottom sheet: a title bar with a dismiss button and
 * a list of selectable options, the current one marked with a check icon.
 */
@Composable
private fun ColumnScope.JyutpingPlayTimesSheetContent(
    selected: Int,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // A maximum width of 520 dp is passed in, and the modifier handed to the lambda is applied to
    // the outer Column so the list keeps to that width.
    YypAdaptiveSheetContent(maxWidth = 520.dp) { sheetWidthModifier ->
        Column(
            modifier = sheetWidthModifier
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title and the dismiss button share one 52 dp Box instead of a Row. The title is
            // centred across the full width and the button is aligned to the end, so the button's
            // width never pushes the title off centre.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
                    modifier = Modifier.align(Alignment.Center),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.CenterEnd),
                ) {
                    // The button label comes from a composable singleton lambda, which is invoked
                    // with the button's own scope.
                    ComposableSingletonsJyutpingBasicsScreen.textButtonLabel(this)
                }
            }

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp),
                shape = panelShape,
                color = LearningBasicsColors.surface,
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    JyutpingPlayTimes.options.forEachIndexed { index, option ->
                        val isSelected = JyutpingPlayTimes.normalize(selected) == option
                        // The whole row is the tap target and has the RadioButton role for
                        // accessibility. onSelect runs before onDismiss, so the choice is passed
                        // on before the sheet is asked to close.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    role = Role.RadioButton,
                                    onClick = {
                                        onSelect(option)
                                        onDismiss()
                                    },
                                )
                                .padding(horizontal = 16.dp, vertical = 15.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the label all the remaining width, which pushes the
                            // check icon to the row's end.
                            Text(
                                text = JyutpingPlayTimes.label(option),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            if (isSelected) {
                                Icon(
                                    imageVector = Icons.Filled.Check,
                                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                                    tint = primaryBlue,
                                )
                            }
                        }
                        // Dividers go only between rows. For example, with three options, indexes
                        // 0 and 1 get a divider below them and index 2, the lastIndex, gets none.
                        if (index < JyutpingPlayTimes.options.lastIndex) {
                            HorizontalDivider(
                                color = LearningBasicsColors.separator,
                            )
                        }
                    }
                }
            }
        }
    }
}
