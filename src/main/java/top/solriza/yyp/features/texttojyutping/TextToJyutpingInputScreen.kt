/*
 * Collects free text for annotation and passes it on trimmed. The text lives in a saveable state
 * keyed on initialText, so it survives configuration changes and is reset when the caller supplies
 * a different initial text. The field, the counter row and the submit button all read that one
 * state. The counter shows the trimmed length, clear empties the text, and submit is enabled only
 * while some non-whitespace character is present.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * Where a long text is typed or pasted; submitting hands the trimmed text to [onOpenResult]. The
 * length limit is the server's (members get a longer one), so nothing is cut here.
 */
@Composable
fun TextToJyutpingInputScreen(
    initialText: String,
    onBack: () -> Unit,
    onOpenResult: (String) -> Unit,
) {
    // Keyed on initialText: the same value keeps what was typed, even across rotation, while a new
    // value discards the edits and starts again from it.
    var text by rememberSaveable(initialText) { mutableStateOf(initialText) }
    Scaffold(
        containerColor = TextToJyutpingColors.pageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(AppStrings.get(R.string.shell_342314347135)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow's description comes from AppStrings, so screen readers
                        // announce a localized label.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = TextToJyutpingColors.pageBackground,
                ),
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives the field all the height left after the counter row and the button.
            // widthIn caps it at 760dp on wide screens, and the column's horizontal alignment
            // keeps it centred.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .weight(1f),
                placeholder = { Text(AppStrings.get(R.string.learning_text_to_jyutping_screen_input_placeholder)) },
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = TextToJyutpingColors.primaryText),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = TextToJyutpingColors.fieldSurface,
                    unfocusedContainerColor = TextToJyutpingColors.fieldSurface,
                    focusedBorderColor = TextToJyutpingColors.primaryBlue,
                    unfocusedBorderColor = TextToJyutpingColors.fieldStroke,
                    cursorColor = TextToJyutpingColors.primaryBlue,
                ),
            )
            // Shares the 760dp cap with the field and the button so the three line up;
            // SpaceBetween puts the counter at the start and the clear button at the end.
            Row(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts trimmed characters, the same text that submit sends on. For example, "
                // ab \n" shows 2.
                Text(
                    text = AppStrings.get(R.string.learning_text_to_jyutping_screen_input_count, text.trim().length),
                    color = TextToJyutpingColors.secondaryText,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Enabled by any content, whitespace included, so a field holding only spaces can
                // still be cleared even though submit stays disabled.
                TextButton(onClick = { text = "" }, enabled = text.isNotEmpty()) {
                    Text(AppStrings.get(R.string.learning_text_to_jyutping_screen_input_clear))
                }
            }
            // isNotBlank keeps whitespace-only input from being submitted, so the trimmed string
            // passed to onOpenResult always has at least one character.
            Button(
                onClick = { onOpenResult(text.trim()) },
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                enabled = text.isNotBlank(),
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(containerColor = TextToJyutpingColors.primaryBlue),
            ) {
                // Text is fixed; the button shows no progress state, because the annotation itself
                // happens on the screen reached through onOpenResult.
                Text(AppStrings.get(R.string.learning_text_to_jyutping_screen_input_submit))
            }
        }
    }
}
