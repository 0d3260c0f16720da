/*
 * Builds the lyric section of a song detail list and handles changes to the playback settings. It
 * also provides small composables for showing and dismissing notices. songDetailLyricItems adds a
 * header row, one row per lyric line and a trailing spacer, and every line row is drawn by a
 * single SongLyricItemContent. The same MutableState holders are passed both to that content and
 * to changePlaybackSettings, so playback changes made by one are seen by the other. The notice
 * composables cast the notice to one subtype, so callers must pass the matching kind.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography

/**
 * An extension on LazyListScope, so it adds rows to an enclosing lazy list rather than composing
 * UI itself; lines is passed to the row content both as items and as visibleLines.
 */
internal fun LazyListScope.songDetailLyricItems(
    lines: List<SongLyricLine>,
    contentMaxWidth: Dp,
    detail: SongDetail,
    tokenStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    rubyTypography: RubyTokenTypography,
    player: SongAudioPlayer,
    session: AuthSession?,
    scope: CoroutineScope,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    settingsState: MutableState<SongPlaybackSettings>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    isPlaying: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    isPlaybackPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    detailState: MutableState<SongDetail?>,
    noticeState: MutableState<SongDetailNotice?>,
    playbackSession: MutableIntState,
    voiceFolder: String,
) {
    // The header row is added even when the subtitle is blank, leaving an empty column, so the
    // offset of one row before the lyric lines stays the same.
    item {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The outer Box fills the width and centres this column, which is capped at
            // contentMaxWidth, so wide screens get a centred block rather than stretched text.
            Column(
                modifier = Modifier.widthIn(max = contentMaxWidth),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (detail.subtitle.isNotBlank()) {
                    Text(
                        text = detail.subtitle,
                        color = SongSecondaryText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
    // Built once per call, outside the item lambdas, and shared by every line row, which passes
    // only its scope and index.
    val lineContent = SongLyricItemContent(
        items = lines,
        visibleLines = lines,
        maxWidth = contentMaxWidth,
        current = detail,
        displayStyle = tokenStyle,
        pinyinScheme = pinyinScheme,
        lyricTypography = rubyTypography,
        audioPlayer = player,
        session = session,
        coroutineScope = scope,
        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
        service = service,
        settings = settingsState,
        currentLine = currentLine,
        currentToken = currentToken,
        isPlaying = isPlaying,
        playbackMode = playbackMode,
        isPlaybackPaused = isPlaybackPaused,
        isPreparing = isPreparing,
        detailState = detailState,
        noticeState = noticeState,
        playbackSession = playbackSession,
        voiceFolder = voiceFolder,
    )
    // Keys come from line.id, so each id must be unique in the list, or Compose throws. The keys
    // also keep per-row state attached when lines change. Line i is item i + 1, after the header.
    items(
        count = lines.size,
        key = { index -> "song-line-${lines[index].id}" },
    ) { index ->
        lineContent(this, index)
    }
    // Trailing gap after the last lyric line, matching the 8.dp gap below the subtitle.
    item {
        Spacer(modifier = Modifier.height(8.dp))
    }
}

// Stores the normalized settings and restarts playback when the pronunciation mode changed.
internal fun changePlaybackSettings(
    settingsStore: SongSettingsStore,
    settingsState: MutableState<SongPlaybackSettings>,
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    isPaused: MutableState<Boolean>,
    scope: CoroutineScope,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    player: SongAudioPlayer,
    playbackSession: MutableIntState,
    isPlaying: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    currentToken: MutableIntState,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String,
    newSettings: SongPlaybackSettings,
) {
    // Normalizing first means both the comparison and the stored value use the normalized
    // settings.
    val settings = newSettings.normalized()
    // This must be read before settingsState is overwritten on the next line, or it would compare
    // the new mode with itself and always be false.
    val pronunciationModeChanged = settingsState.value.pronunciationMode != settings.pronunciationMode
    settingsState.value = settings
    // The state is updated before the restart, so the restart, which receives settingsState, sees
    // the new pronunciation mode.
    settingsStore.savePlaybackSettings(settings)
    if (pronunciationModeChanged) {
        // Only a pronunciation mode change restarts playback; other setting changes are stored and
        // take effect without a restart.
        restartPlaybackForPronunciationModeChange(
            playbackMode = playbackMode,
            currentLine = currentLine,
            isPaused = isPaused,
            scope = scope,
            detailState = detailState,
            session = session,
            noticeState = noticeState,
            player = player,
            playbackSession = playbackSession,
            isPlaying = isPlaying,
            isPreparing = isPreparing,
            currentToken = currentToken,
            settingsState = settingsState,
            syntheticSpeechUrlCache = syntheticSpeechUrlCache,
            service = service,
            voiceFolder = voiceFolder,
        )
    }
}

@Composable
private fun SongDetailNoticeTitle(notice: SongDetailNotice) {
    // The cast throws ClassCastException if notice is not SongDetailNotice.Message.
    Text((notice as SongDetailNotice.Message).title)
}

@Composable
private fun SongDetailNoticeMessage(notice: SongDetailNotice) {
    Text((notice as SongDetailNotice.Message).message)
}

@Composable
private fun DismissNoticeButton(noticeState: MutableState<SongDetailNotice?>) {
    // Remembered without keys, so TextButton gets the same onClick lambda across recompositions;
    // setting the state to null clears the notice.
    val dismiss = remember { { noticeState.value = null } }
    TextButton(onClick = dismiss) {
        Text("Dismiss")
    }
}

@Composable
private fun LoginRequiredMessage(notice: SongDetailNotice) {
    // The cast throws ClassCastException unless notice is SongDetailNotice.LoginRequired.
    Text((notice as SongDetailNotice.LoginRequired).message)
}

@Composable
private fun ActionButton(
    onClick: () -> Unit,
    noticeState: MutableState<SongDetailNotice?>,
) {
    // Keyed on onClick, so a new callback yields a new lambda and a stale one is never invoked.
    val click = remember(onClick) {
        {
            // The notice is cleared before onClick runs, so a notice set by onClick is not wiped
            // out afterwards.
            noticeState.value = null
            onClick()
        }
    }
    TextButton(onClick = click) {
        Text("Log in")
    }
}
