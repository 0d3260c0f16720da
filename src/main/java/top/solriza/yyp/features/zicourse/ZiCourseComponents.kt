/*
 * Shared Compose building blocks for the course screens: theme-bound colours, one panel shape, and
 * stateless panels for loading, plain status text and errors with retry, plus a section header and
 * a message dialog. Every panel is a full-width Surface with the same rounded shape, surface
 * colour and 1dp border, so panels stacked in a list match. The colours are composable getters
 * over AppColors, read again on each access, so they can only be used inside composition. Callers
 * pass in all text and callbacks; nothing here keeps state.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * Plain value rather than a composable getter, so it can be used outside composition too.
 */
val ZiCoursePanelShape = RoundedCornerShape(10.dp)
/**
 * A getter with no backing field, so each read goes through AppColors at the call site and follows
 * whatever AppColors returns for the current theme.
 */
val ZiCoursePageBackground: Color @Composable get() = AppColors.pageBackground
val ZiCourseSurface: Color @Composable get() = AppColors.surface
val ZiCourseSecondarySurface: Color @Composable get() = AppColors.secondarySurface
val ZiCourseBrandText: Color @Composable get() = AppColors.brandText
val ZiCourseMutedText: Color @Composable get() = AppColors.secondaryText
/**
 * The two literals are passed to AppColors.dynamic as its light and dark arguments, unlike the
 * neighbouring colours that reuse named AppColors values.
 */
val ZiCoursePrimaryBlue: Color @Composable get() = AppColors.dynamic(light = Color(0xFF315EDE), dark = Color(0xFF86B7FF))
val ZiCoursePrimaryWash: Color @Composable get() = AppColors.brandWash
val ZiCoursePanelBorder: Color @Composable get() = AppColors.subtleStroke
val ZiCourseWarningWash: Color @Composable get() = AppColors.warningSurface
val ZiCourseWarningBorder: Color @Composable get() = AppColors.warningStroke
val ZiCourseSuccess: Color @Composable get() = AppColors.dynamic(light = Color(0xFF16803D), dark = Color(0xFF4ADE80))

@Composable
fun ZiCourseLoadingPanel(text: String) {
    // Spinner and text sit side by side with 12dp between them; the spinner is indeterminate and
    // takes no progress value.
    Surface(modifier = Modifier.fillMaxWidth(), shape = ZiCoursePanelShape, color = ZiCourseSurface, border = BorderStroke(1.dp, ZiCoursePanelBorder)) {
        Row(
            modifier = Modifier.padding(22.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CircularProgressIndicator()
            Text(text, color = ZiCourseMutedText)
        }
    }
}

@Composable
fun ZiCourseStatePanel(text: String) {
    // Used for non-error messages; text is centred across the full width and drawn in the muted
    // colour.
    Surface(modifier = Modifier.fillMaxWidth(), shape = ZiCoursePanelShape, color = ZiCourseSurface, border = BorderStroke(1.dp, ZiCoursePanelBorder)) {
        Text(
            text = text,
            modifier = Modifier.padding(22.dp).fillMaxWidth(),
            color = ZiCourseMutedText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
fun ZiCourseErrorPanel(
    errorText: String,
    onRetry: () -> Unit
) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = ZiCoursePanelShape, color = ZiCourseSurface, border = BorderStroke(1.dp, ZiCoursePanelBorder)) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The message uses the theme's error colour, while the panel itself keeps the normal
            // surface and border.
            Text(
                text = errorText,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center
            )
            // Tapping the button only calls onRetry; the panel does not hide itself or show
            // progress, so the caller must swap panels.
            Button(onClick = onRetry, content = ComposableSingletonsZiCourseComponentsKt.lambda1402244859)
        }
    }
}

@Composable
fun ZiCourseSectionHeader(title: String, subtitle: String = "") {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(
            title,
            color = ZiCourseBrandText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // The default empty subtitle, or one of only spaces, drops the second line and leaves a
        // title-only header.
        if (subtitle.isNotBlank()) {
            Text(
                subtitle,
                color = ZiCourseMutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
fun ZiCourseMessageDialog(
    title: String = AppStrings.get(R.string.learning_zi_course_components_61bebd2b),
    message: String,
    dismissLabel: String? = null,
    confirmLabel: String = AppStrings.get(R.string.learning_crat_learning_components_cb63c62e),
    onConfirm: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back also calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm ?: onDismiss) { Text(confirmLabel) }
        },
        dismissButton = dismissLabel?.let {
            {
                // Shown only when dismissLabel is non-null; with the default null, dismissButton
                // is null and no second button appears.
                TextButton(onClick = onDismiss) { Text(it) }
            }
        },
        title = { Text(title) },
        text = {
            Text(message)
        }
    )
}
