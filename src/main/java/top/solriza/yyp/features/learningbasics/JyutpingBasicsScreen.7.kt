/*
 * Draws the audio controls of the Jyutping basics screen: a wrapping row of pill-shaped buttons
 * (play-count settings, play/stop and an optional microphone) and a modal bottom sheet for picking
 * how many times to play. Both composables hold no state of their own. They draw playTimes and
 * isPlaying as passed in and report taps through callbacks, so the caller owns those values and
 * must pass new ones to see a change. The sheet lists JyutpingPlayTimes.options, highlights the
 * entry equal to playTimes and sends a tapped value to onSelect.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * A 999dp radius is larger than half the height of any of these buttons, and RoundedCornerShape
 * clamps corners to half the shorter side, so every button using this shape is a full pill.
 */
private val capsuleShape = RoundedCornerShape(999.dp)

/**
 * Tapping any button only invokes its callback. The play icon and label change only after the
 * caller passes a new isPlaying.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun JyutpingBasicsBottomBarContent(
    playTimes: Int,
    isPlaying: Boolean,
    showMic: Boolean,
    onSettingsClick: () -> Unit,
    onPlayClick: () -> Unit,
    onMicClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    // Reading screenWidthDp through LocalConfiguration makes the sizes below recompute when the
    // configuration changes, for example on rotation.
    val configuration = LocalConfiguration.current

    // The boundary is inclusive: a 360dp-wide screen counts as small and gets 10dp horizontal
    // padding, while 361dp gets 14dp.
    val isSmallScreen = configuration.screenWidthDp <= 360


    // On small screens each size drops by 1 to 4dp. A small-screen button spends 10+10dp of
    // padding, a 16dp icon and a 4dp gap before its text, against 14+14+18+6 otherwise.
    val horizontalPad = if (isSmallScreen) 10.dp else 14.dp

    val verticalPad = if (isSmallScreen) 5.dp else 6.dp

    val iconSize = if (isSmallScreen) 16.dp else 18.dp

    val gapWidth = if (isSmallScreen) 4.dp else 6.dp

    val rowSpacing = if (isSmallScreen) 6.dp else 8.dp


    Column(

        modifier = modifier

            .fillMaxWidth()

            .background(Color.Transparent),

        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // Buttons wrap onto a new line when the screen is too narrow
        FlowRow(

            modifier = Modifier.fillMaxWidth(),

            horizontalArrangement = Arrangement.spacedBy(rowSpacing, Alignment.CenterHorizontally),

            verticalArrangement = Arrangement.spacedBy(rowSpacing),
        ) {

            // The settings button shows the current play count next to its icon, so the user sees
            // the setting without opening the sheet.
            OutlinedButton(

                onClick = onSettingsClick,

                shape = capsuleShape,

                colors =

                    ButtonDefaults.outlinedButtonColors(

                        containerColor = LearningBasicsColors.disabledSurface,

                        contentColor = primaryBlue,
                    ),

                contentPadding = PaddingValues(horizontal = horizontalPad, vertical = verticalPad),
            ) {

                Row(
                    horizontalArrangement = Arrangement.Center,

                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    Icon(

                        imageVector = Icons.Filled.Settings,

                        contentDescription = null,

                        modifier = Modifier.size(iconSize),
                    )

                    Spacer(modifier = Modifier.size(gapWidth))

                    Text(text = JyutpingPlayTimes.label(playTimes))
                }
            }

            // A single callback serves both play and stop, and the caller decides what a tap means
            // from its own playing state. Default filled colors keep this as the most prominent
            // button.
            Button(

                onClick = onPlayClick,

                shape = capsuleShape,

                contentPadding = PaddingValues(horizontal = horizontalPad, vertical = verticalPad),
            ) {

                Row(
                    horizontalArrangement = Arrangement.Center,

                    verticalAlignment = Alignment.CenterVertically,
                ) {

                    // The icon and the label below both branch on isPlaying, so they always show
                    // the same mode.
                    Icon(

                        imageVector = if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,

                        contentDescription = null,

                        modifier = Modifier.size(iconSize),
                    )

                    Spacer(modifier = Modifier.size(gapWidth))

                    Text(
                        text =

                            AppStrings.get(

                                if (isPlaying) R.string.learning_crat_char_learning_screen_91c9b2b1
                                else R.string.learning_beginner_lesson_detail_screen_77648917
                            )
                    )
                }
            }

            // When showMic is false the button is not composed at all, and FlowRow centers the
            // remaining two buttons.
            if (showMic) {

                // Only the content color is overridden, so the container keeps the default
                // outlined-button color, unlike the settings button.
                OutlinedButton(

                    onClick = onMicClick,

                    shape = capsuleShape,

                    colors =

                        ButtonDefaults.outlinedButtonColors(

                            contentColor = positiveGreen,
                        ),

                    contentPadding = PaddingValues(horizontal = horizontalPad, vertical = verticalPad),
                ) {

                    Row(
                        horizontalArrangement = Arrangement.Center,

                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        Icon(

                            imageVector = Icons.Filled.Mic,

                            contentDescription = null,

                            modifier = Modifier.size(iconSize),
                        )

                        Spacer(modifier = Modifier.size(gapWidth))

                        Text(

                            text =

                                AppStrings.get(R.string.learning_beginner_lesson_detail_screen_05be897c)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Picking a value only calls onSelect and does not close the sheet. The caller must stop showing
 * the sheet if a selection should close it. Without a drag handle, the header's close button and
 * the sheet's own dismiss requests both end in onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun JyutpingPlayTimesSheet(
    playTimes: Int,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit
    ) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
        containerColor = pageBackground,
        dragHandle = null
        ) {
        // The color scheme is read once and shared by the header text and the unselected rows.
        val colors = MaterialTheme.colorScheme

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth( )
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
            // The header is its own lazy item, so it scrolls together with the options rather than
            // staying pinned.
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                    ) {
                    Text(
                        text = AppStrings.get(R.string.learning_jyutping_basics_screen_6df403d7),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        color = colors.onSurface
                        )
                    // This button does the same thing as a dismiss request from the sheet: it
                    // calls onDismiss and passes no value.
                    TextButton(
                        onClick = onDismiss,
                        colors = ButtonDefaults.textButtonColors(contentColor = LearningBasicsColors.dangerRed)
                        ) {
                        Text(text = AppStrings.get(R.string.qr_code_screen_8e201e7a))
                    }
                }
            }
            // Selection is plain equality with playTimes. If playTimes is not in options, no row
            // is highlighted. If it is, for example 3, that row is drawn bold in blue on the
            // neutral band color.
            items(JyutpingPlayTimes.options) { value ->
                val isSelected = value == playTimes
                // The modifier order matters. Clipping before background makes the fill follow the
                // 14dp corners. Placing clickable before padding makes the whole row, including
                // its 16/18dp padding, the tap target.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (isSelected) {
                                LearningBasicsColors.stageBandNeutral

                            } else {
                                colors.surface
                            }
                        )
                        .clickable { onSelect(value) }
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                    ) {
                    // The option number is passed as a format argument, so the string resource
                    // must contain a matching placeholder.
                    Text(
                        text = AppStrings.get(R.string.learning_jyutping_basics_screen_33e8f0bc, value),
                        fontSize = 18.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) primaryBlue else colors.onSurface
                        )
                }
            }
            // This spacer plus the 8dp list spacing leaves 16dp below the last option, on top of
            // the LazyColumn's 16dp padding.
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
