/*
 * Shows a modal-style consent card over a full-screen overlay and reports the user's choice
 * through callbacks instead of storing it. The function keeps no state of its own, so the caller
 * must decide what accepting or declining does and when to stop showing the screen. The card has a
 * title, a fixed-height scrolling body with two inline links, and a footer with decline and accept
 * buttons. Each link passes a URL from AppConfig to onOpenDocument, and each button calls its
 * callback directly.
 */
package top.solriza.yyp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.ui.SolriZaTheme

/**
 * There is no guard flag, so every tap on a button or link calls its callback again, even a
 * repeated tap before the caller has removed this screen.
 */
@Composable
fun PrivacyConsentScreen(
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onOpenDocument: (String) -> Unit
) {
    SolriZaTheme(false) {
        AppSystemBarsEffect(statusBarColor = Color.Transparent, navigationBarColor = Color.Transparent, true, true)

        // The background is applied before navigationBarsPadding, so the overlay colour also fills
        // the area under the navigation bar. The padding that follows only keeps the card itself
        // out of that area and away from the edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.overlay)
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            // widthIn comes before fillMaxWidth, so the card fills the width it is offered but
            // never grows past 430dp. On a 360dp-wide screen, the 24dp side padding leaves a 312dp
            // card. On a wide tablet, the card stops at 430dp and is centred by the Box.
            Surface(
                modifier = Modifier
                    .widthIn(max = 430.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                shadowElevation = 18.dp,
                color = AppColors.surface
            ) {
                // The outer column has no padding, so the divider and button row below span the
                // card's full width. Only the inner column's text is inset by 26dp.
                Column {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 26.dp, vertical = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        Text(
                            text = AppStrings.get(R.string.shell_b55a0e65c8f8),
                            color = AppColors.primaryText,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.fillMaxWidth()
                        )

                        // The fixed 250dp height keeps the footer buttons at the same place
                        // whatever the body length. Longer text scrolls inside this box, and
                        // shorter text leaves blank space below it. rememberScrollState keeps the
                        // scroll offset across recompositions.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(250.dp)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                text = AppStrings.get(R.string.shell_94516fb82e54),
                                style = MaterialTheme.typography.bodyMedium,
                                color = AppColors.primaryText
                            )

                            // FlowRow moves a whole Text piece to the next line when it no longer
                            // fits, so a link is never split from its own tap area. Words inside a
                            // single piece can still wrap within it.
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                // The link is set apart from the surrounding text only by the
                                // brand colour. The clickable modifier makes this whole Text,
                                // including its padding-free bounds, the tap target.
                                Text(
                                    text = AppStrings.get(R.string.shell_8f31a480bd68),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = AppColors.brand,
                                    modifier = Modifier.clickable {
                                        onOpenDocument(AppConfig.userAgreementUrl)
                                    }
                                )
                                Text(
                                    text = AppStrings.get(R.string.shell_9a3eb340971f),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = AppColors.primaryText
                                )
                                // This link works like the one above, but it passes
                                // AppConfig.privacyPolicyUrl to onOpenDocument.
                                Text(
                                    text = AppStrings.get(R.string.shell_a09ce12ef35b),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = AppColors.brand,
                                    modifier = Modifier.clickable {
                                        onOpenDocument(AppConfig.privacyPolicyUrl)
                                    }
                                )
                                Text(
                                    text = AppStrings.get(R.string.shell_1522b56263a0),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = AppColors.primaryText
                                )
                            }

                            Text(
                                text = AppStrings.get(R.string.shell_36934933ef6d),
                                style = MaterialTheme.typography.bodyMedium,
                                color = AppColors.primaryText
                            )
                            Text(
                                text = AppStrings.get(R.string.shell_38888cc1020c),
                                style = MaterialTheme.typography.bodyMedium,
                                color = AppColors.primaryText
                            )
                        }
                    }

                    HorizontalDivider(color = AppColors.separator)

                    Row(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Both buttons take weight 1f, so they split the row evenly, each getting
                        // half of the card's width.
                        TextButton(
                            onClick = onDecline,
                            modifier = Modifier
                                .weight(1f)
                                .height(52.dp)
                        ) {
                            Text(
                                text = AppStrings.get(R.string.not_agree),
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // The padding comes after height(52.dp), so it is taken out of those 52dp.
                        // The button's visible body is therefore 40dp tall and ends 10dp short of
                        // the card's right edge. The row still measures 52dp, the same as the
                        // decline button.
                        Button(
                            onClick = onAccept,
                            modifier = Modifier
                                .weight(1f)
                                .height(52.dp)
                                .padding(end = 10.dp, top = 6.dp, bottom = 6.dp)
                        ) {
                            Text(
                                text = AppStrings.get(R.string.agree),
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}
