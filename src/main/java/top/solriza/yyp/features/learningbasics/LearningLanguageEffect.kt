/*
 * Turns locale switches into a plain callback. LaunchedEffect restarts for each new
 * localeRevision, and a remembered copy of the last seen revision decides whether to call
 * onLanguageChanged.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import top.solriza.yyp.core.localization.AppStrings

// Calls onLanguageChanged whenever the app locale revision changes after the first composition.
@Composable
fun LearningLanguageEffect(
    onLanguageChanged: () -> Unit,
) {
    val localeRevision = AppStrings.localeRevision
    val previousRevision = remember { mutableIntStateOf(localeRevision) }
    LaunchedEffect(localeRevision) {
        // On first launch both values match, so nothing fires. For example, going from revision 3
        // to 4 calls the callback once.
        if (previousRevision.intValue != localeRevision) {
            previousRevision.intValue = localeRevision
            onLanguageChanged()
        }
    }
}
