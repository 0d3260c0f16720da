/*
 * Helpers for the word learning screen: they save playback settings and stop playback, build the
 * media source and subtitle for a playing pronunciation, show the page range, and render a word
 * card. The card turns each pronunciation into a row and sends taps either to selection or to
 * playback. Row ids come from pronunciationKey, so a matching playing key marks the active row.
 * The remaining functions turn relative media paths into URLs on the configured API base, or
 * assign values to Compose MutableState holders.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

// Persists the current word playback settings, then stops any running playback.
internal fun saveSettingsAndStop(
    store: CratPlaybackSettingsStore,
    policy: CratAccessPolicy,
    ttsEnabled: Boolean,
    playbackSettings: MutableState<CratPlaybackSettings>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    isBatchPlaying: MutableState<Boolean>,
) {
    // The settings are stored under the word key together with the access policy and TTS flag,
    // before stopPlayback is handed all the playback state holders.
    store.save(
        CratPlaybackSettingsStore.WordKey,
        settings = playbackSettings.value,
        access = policy,
        ttsEnabled = ttsEnabled,
    )
    stopPlayback(player, playbackJob, playbackWaiter, currentKey, playingLexemeId, isBatchPlaying)
}

private fun dismissAndInvoke(onDismiss: () -> Unit, setter: MutableState<Boolean>, ) {
    // The flag is cleared before the callback runs, so onDismiss already sees the dismissed state.
    setter.value = false
    onDismiss()
}

internal fun cratWordNowPlayingSource(
    item: CratWordItem,
    pronunciation: CratPronunciation,
    entryIndex: Int,
    repeatIndex: Int,
    pronunciationIndex: Int
): AppMediaPlaybackSource {
    // All four indices and the id go into the key, so every repeat of every reading is distinct:
    // entryIndex 2, repeatIndex 0, pronunciationIndex 1 and id 57 give "crat-word-2-0-1-57".
    val sourceKey = buildString {
        append("crat-word-")
        append(entryIndex)
        append('-')
        append(repeatIndex)
        append('-')
        append(pronunciationIndex)
        append('-')
        append(item.id)
    }
    // Blank parts are dropped before joining, so a word with no display text gets just its
    // traditional text, and two blank parts give an empty subtitle.
    val subtitle = listOfNotNull(
        item.textTrad.takeIf { it.isNotBlank() },
        pronunciation.displayText.takeIf { it.isNotBlank() },
    ).joinToString(" · ")
    return AppMediaPlaybackSource(
        sourceKey,
        "",
        subtitle = subtitle,
        mediaCardSubtitleResourceId = R.string.learning_crat_word_learning_screen_78f3bcfe,
    )
}

/**
 * Both sides are trimmed and blanks removed, so "  a ".appendNowPlayingPart("b") gives "a · b" and
 * "".appendNowPlayingPart("b") gives just "b".
 */
internal fun String.appendNowPlayingPart(part: String): String = listOf(this, part)
    .map { it.trim() }
    .filter { it.isNotBlank() }
    .joinToString(" · ")

// Shows the range of words on the current page, 100 words per page.
@Composable
internal fun CratWordSummary(
    page: Int,
    total: Int,
    isSelecting: Boolean,
) {
    // Page 3 with 250 words gives start 201 and end min(250, 300) = 250. Pages below 1 count as
    // page 1, and a total of 0 forces end to 0 so the fallback text shows.
    val start = ((page - 1).coerceAtLeast(0)) * 100 + 1
    val end = if (total > 0) minOf(total, page.coerceAtLeast(1) * 100) else 0
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = AppStrings.get(R.string.learning_crat_bucket_screens_097da46c),
            color = cratBrandText,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = when {
                // Selection mode wins over the range text, whatever the page.
                isSelecting -> AppStrings.get(R.string.learning_crat_word_learning_screen_0307182d)
                end > 0 -> AppStrings.get(R.string.learning_crat_word_learning_screen_4721eab2, start, end)
                else -> AppStrings.get(R.string.learning_crat_home_screen_5d0de783)
            },
            color = cratMutedText,
            style = MaterialTheme.typography.bodySmall,
            )
    }
}

@Composable
internal fun CratWordCard(
    item: CratWordItem,
    lexemeIndex: Int,
    playingKey: String?,
    isSelecting: Boolean,
    isSelected: (String) -> Boolean,
    showPinyin: (String) -> Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onClick: (CratWordItem, CratPronunciation, Int, Int) -> Unit,
    onSelectionClick: (CratWordItem, Int) -> Unit,
    onLongClick: (String) -> Unit,
) {
    // A word without pronunciations still gets one row.
    val pronunciations = item.pronunciations.ifEmpty { listOf(null) }
    // The row id is built from the reading index, so it matches the key that playback reports for
    // that pronunciation.
    val cardRows = pronunciations.mapIndexed { reading, pronunciation ->
        CratWordPronunciationCardRow(
            id = pronunciationKey(item, reading),
            text = item.textTrad,
            pronunciation = pronunciation,
        )
    }
    // This is null when the playing key belongs to another word or nothing is playing.
    val activeKey = cardRows.firstOrNull { it.id == playingKey }?.id
    // Because the callbacks are remember keys, the lambda is rebuilt whenever any of them changes.
    // In selection mode even the null placeholder row is passed to onSelectionClick. Outside it,
    // taps on that row do nothing.
    val handlePronunciationClick = remember(pronunciations, isSelecting, onSelectionClick, item, onClick, lexemeIndex) {
        { reading: Int ->
            val pronunciation = pronunciations[reading]
            if (isSelecting) {
                onSelectionClick(item, reading)
            } else if (pronunciation != null) {
                onClick(item, pronunciation, lexemeIndex, reading)
            }
        }
    }

    CratWordPronunciationCard(
        rows = cardRows,
        activeRowId = activeKey,
        isSelecting = isSelecting,
        isSelected = isSelected,
        showPinyin = showPinyin,
        displayStyle = displayStyle,
        pinyinScheme = pinyinScheme,
        onRowClick = handlePronunciationClick,
        onRowLongClick = onLongClick,
    )
}

/**
 * Either playable tokens or a non-blank TTS URL is enough.
 */
internal fun canPlay(pronunciation: CratPronunciation): Boolean =
    pronunciation.playableTokens.isNotEmpty() || pronunciation.ttsAudioUrl.isNotBlank()

/**
 * Id 57 with reading 1 gives "57-1".
 */
internal fun pronunciationKey(item: CratWordItem, pronIndex: Int): String = "${item.id}-$pronIndex"

internal fun normalizedMediaUrl(url: String): String {
    val trimmed = url.trim()
    // Absolute http(s) URLs are returned as they are, only trimmed.
    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
    // "audio/x.mp3" and "/audio/x.mp3" both end up as the base without its trailing slash plus
    // "/audio/x.mp3".
    val relative = if (trimmed.startsWith("/")) trimmed else "/$trimmed"
    return AppConfig.apiBaseUrl.trimEnd('/') + relative
}

/**
 * Each setter below replaces the held value in one assignment, and Compose then recomposes
 * whatever reads that state.
 */
private fun setText(target: MutableState<String>, value: String) {
    target.value = value
}

private fun setPlayingKey(target: MutableState<String?>, value: String?) {
    target.value = value
}

private fun setPlaybackSettings(target: MutableState<CratPlaybackSettings>, value: CratPlaybackSettings) {
    target.value = value
}

private fun setJob(target: MutableState<Job?>, value: Job?) {
    target.value = value
}

private fun setDeferred(target: MutableState<CompletableDeferred<Boolean>?>, value: CompletableDeferred<Boolean>?) {
    target.value = value
}

/**
 * The whole set is swapped rather than changed in place, so readers see a new value.
 */
private fun setSelectedIds(target: MutableState<Set<String>>, ids: Set<String>) {
    target.value = ids
}

private fun setSelectionState(target: MutableState<CratVocabularySelectionState>, value: CratVocabularySelectionState) {
    target.value = value
}
