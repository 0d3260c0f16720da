/*
 * Holds at most one short text message as Compose state and draws it as a popup at the bottom
 * centre that clears itself after a delay. Callers post text through show, which gives each
 * message a fresh id. Content must be in composition for the popup to appear, and it runs a timer
 * keyed on that id. When the timer ends, dismiss clears the message only if it is still the one
 * the timer started for. A change of the localization revision also clears it.
 */
package top.solriza.yyp.core.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import top.solriza.yyp.core.localization.AppStrings

class AppToastHostState {
    private var nextMessageId = 0L

    private var message: AppToastMessage? by mutableStateOf(null)

    /**
     * Typed Any?, so null can be a real revision; the separate flag, not a null check, records
     * whether any revision has been seen.
     */
    private var seenLocaleRevision: Any? = null
    private var hasSeenLocaleRevision = false

    fun show(text: String, duration: AppToastDuration = AppToastDuration.Short) {
        val normalizedText = text.trim()
        // Empty or whitespace-only text is ignored and leaves any current toast showing.
        if (normalizedText.isEmpty()) return
        // Posting the same text twice still yields a new id, which restarts the timer.
        nextMessageId += 1L
        message = AppToastMessage(
            id = nextMessageId,
            text = normalizedText,
            duration = duration
        )
    }

    private fun dismiss(messageId: Long) {
        // If show replaced the toast before the delay ended, the ids differ and the newer message
        // stays.
        if (message?.id == messageId) {
            message = null
        }
    }

    @Composable
    internal fun Content(
        modifier: Modifier,
        contentPadding: PaddingValues
    ) {
        // A locale change drops any toast shown in the previous language.
        val localeRevision = AppStrings.localeRevision
        LaunchedEffect(localeRevision) {
            // The first run only records the revision, so a toast posted before the first
            // composition survives.
            if (hasSeenLocaleRevision && seenLocaleRevision != localeRevision) message = null
            seenLocaleRevision = localeRevision
            hasSeenLocaleRevision = true
        }
        val currentMessage = message

        // Keyed on the id, so each show cancels the running delay and starts a new one; a null
        // message ends the effect at once.
        LaunchedEffect(currentMessage?.id) {
            val activeMessage = currentMessage ?: return@LaunchedEffect
            delay(
                when (activeMessage.duration) {
                    AppToastDuration.Short -> 2_000L
                    AppToastDuration.Long -> 3_500L
                }
            )
            dismiss(activeMessage.id)
        }

        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(contentPadding),
            contentAlignment = Alignment.BottomCenter
        ) {
            AnimatedVisibility(
                visible = currentMessage != null,
                enter = fadeIn() + slideInVertically { it / 2 },
                exit = fadeOut() + slideOutVertically { it / 2 }
            ) {
                // A polite live region lets accessibility services announce new text without
                // interrupting current speech.
                Surface(
                    modifier = Modifier
                        .widthIn(max = 560.dp)
                        .semantics { liveRegion = LiveRegionMode.Polite },
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.inverseSurface,
                    contentColor = MaterialTheme.colorScheme.inverseOnSurface,
                    tonalElevation = 0.dp,
                    shadowElevation = 8.dp
                ) {
                    Text(
                        text = currentMessage?.text.orEmpty(),
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
