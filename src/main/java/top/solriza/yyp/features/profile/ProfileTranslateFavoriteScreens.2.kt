/*
 * Drives playback and copying of saved translation results through Compose state holders the
 * caller passes in. playFavorite checks the text, stops the item already playing when it is tapped
 * again, and requires a valid session. It then plays from an in-memory URL cache, keyed by
 * language, voice, rate and text, or launches a coroutine that asks the service to synthesize
 * audio. A generation counter, bumped by each new synthesis and by resetPlaybackState, lets late
 * results be dropped. Failures become a notice, with membership-limit messages shown as their own
 * prompt.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.features.translate.TranslateLanguage
import top.solriza.yyp.features.translate.TranslateMembershipLimit
import top.solriza.yyp.features.translate.TranslatePlaybackSettings
import top.solriza.yyp.features.translate.TranslateService

// Helpers for the profile translate favorites screen.
// They read and write the screen's state holders, and cover playback of
// favorite items, audio caching, membership-limit notices and copying results.

private fun clearPlaybackAndNotify(
    audioUrlCache: SnapshotStateMap<String, String>,
    playingAudioKey: MutableState<String>,
    playingUuid: MutableState<String>,
    notice: MutableState<TranslateFavoriteNotice?>,
    message: String
) {
    // Removing the cached URL for the current key means the next play of the same text, voice and
    // rate goes back to synthesis instead of reusing that URL.
    if (playingAudioKey.value.isNotBlank()) {
        audioUrlCache.remove(playingAudioKey.value)
    }
    playingUuid.value = ""
    playingAudioKey.value = ""
    notice.value = TranslateFavoriteNotice(AppStrings.get(R.string.shell_891441b45491), message)
}

/**
 * Stops the player first, then blanks both markers so no row still shows as playing.
 */
private fun RemoteSpeechAudioPlayer.stopAudio(
    playingUuid: MutableState<String>,
    playingAudioKey: MutableState<String>
) {
    stop()
    playingUuid.value = ""
    playingAudioKey.value = ""
}

internal fun resetPlaybackState(
    audioUrlCache: SnapshotStateMap<String, String>,
    playbackGeneration: MutableIntState,
    synthesizingUuid: MutableState<String>,
    mediaPlayer: RemoteSpeechAudioPlayer,
    playingUuid: MutableState<String>,
    playingAudioKey: MutableState<String>
) {
    // Bumping the generation makes any synthesis still in flight fail its generation check, so its
    // URL is neither cached nor played after the reset.
    playbackGeneration.intValue += 1
    synthesizingUuid.value = ""
    audioUrlCache.clear()
    mediaPlayer.stopAudio(playingUuid, playingAudioKey)
}

/**
 * Gives null both for a null receiver and for a session whose isValid is not true.
 */
private fun AuthSession?.currentSession(): AuthSession? = this?.takeIf { it?.isValid == true }

private fun TranslateFavoriteItem.targetLanguage(): TranslateLanguage {
    // Matching ignores case and surrounding spaces, so " Xx " matches a language whose code is
    // "xx"; an unknown or blank code falls back to Cantonese.
    val target = to.trim().lowercase()
    return TranslateLanguage.entries.firstOrNull { language ->
        language.code == target
    } ?: TranslateLanguage.Cantonese
}

private fun TranslateFavoriteItem.audioCacheKey(
    playbackSettings: TranslatePlaybackSettings,
    isVip: Boolean
): String {
    val language = targetLanguage()
    // The rate can depend on VIP status, so the same settings can give different keys for VIP and
    // non-VIP users.
    val rate = playbackSettings.effectiveRate(isVip)
    // Joins the four parts with "|", so changing the language, voice, effective rate or trimmed
    // text gives a new key and forces a new synthesis.
    return listOf(
        language.code,
        playbackSettings.voice.code,
        rate.code,
        result.trim()
    ).joinToString("|")
}

internal fun playFavorite(
    item: TranslateFavoriteItem,
    session: AuthSession?,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    playingUuid: MutableState<String>,
    playingAudioKey: MutableState<String>,
    audioUrlCache: SnapshotStateMap<String, String>,
    playbackGeneration: MutableIntState,
    synthesizingUuid: MutableState<String>,
    scope: CoroutineScope,
    service: TranslateService,
    notice: MutableState<TranslateFavoriteNotice?>,
    mediaPlayer: RemoteSpeechAudioPlayer
) {
    val normalizedResult = item.result.trim()
    if (normalizedResult.isEmpty()) {
        notice.value = TranslateFavoriteNotice(AppStrings.get(R.string.shell_4c97c6f9cd00), AppStrings.get(R.string.shell_c70b498369f0))
        return
    }
    // Tapping the row that is already playing toggles playback off instead of restarting it.
    if (playingUuid.value == item.uuid) {
        mediaPlayer.stopAudio(playingUuid, playingAudioKey)
        return
    }

    val activeSession = session.currentSession()
    if (activeSession == null) {
        notice.value = TranslateFavoriteNotice(AppStrings.get(R.string.shell_a323ce0e3b6d), AppStrings.get(R.string.shell_51658355f1e1))
        return
    }

    fun startPlayback(audioUrl: String, audioKey: String) {
        // Any current audio is stopped first; the markers are set only if play reports success, so
        // a failed start leaves nothing marked as playing.
        mediaPlayer.stopAudio(playingUuid, playingAudioKey)
        if (mediaPlayer.play(audioUrl)) {
            playingUuid.value = item.uuid
            playingAudioKey.value = audioKey
        }
    }

    val audioKey = item.audioCacheKey(playbackSettings.value, isVip.value)
    val cachedAudioUrl = audioUrlCache[audioKey]
    if (cachedAudioUrl != null) {
        startPlayback(cachedAudioUrl, audioKey)
        return
    }

    // Example: if this request takes generation 4 and the user starts another synthesis or a reset
    // before it returns, the counter moves to 5 and this result is discarded.
    playbackGeneration.intValue += 1
    val requestGeneration = playbackGeneration.intValue
    scope.launch {
        synthesizingUuid.value = item.uuid
        try {
            val audioUrl = service.synthesizeSpeechAudioUrl(
                normalizedResult,
                item.targetLanguage(),
                playbackSettings.value,
                isVip.value,
                activeSession
            )
            // A newer request or a reset makes this result stale.
            if (playbackGeneration.intValue != requestGeneration || synthesizingUuid.value != item.uuid) {
                return@launch
            }
            audioUrlCache[audioKey] = audioUrl
            startPlayback(audioUrl, audioKey)
        } catch (exception: Exception) {
            // Errors from a superseded request are dropped silently; the synthesizingUuid check is
            // left out here, so the error still shows when only that marker changed.
            if (playbackGeneration.intValue != requestGeneration) {
                return@launch
            }
            // A membership-limit message gets its own prompt; any other error gets a generic
            // notice built from the exception or a fallback string.
            if (!exception.presentMembershipLimitPromptIfNeeded(notice)) {
                notice.value = TranslateFavoriteNotice(
                    AppStrings.get(R.string.shell_891441b45491),
                    apiUserVisibleErrorMessage(exception, AppStrings.get(R.string.shell_515c3e4ac40d))
                )
            }
        } finally {
            // The marker is cleared only while this request still owns it, so a newer request's
            // spinner is left alone.
            if (playbackGeneration.intValue == requestGeneration && synthesizingUuid.value == item.uuid) {
                synthesizingUuid.value = ""
            }
        }
    }
}

private fun Exception.presentMembershipLimitPromptIfNeeded(
    notice: MutableState<TranslateFavoriteNotice?>
): Boolean {
    val trimmedMessage = this.message?.trim().orEmpty()
    // Returns false for messages that are not limit messages, leaving the notice untouched so the
    // caller can show its own error.
    if (!TranslateMembershipLimit.isLimitMessage(trimmedMessage)) return false
    notice.value = TranslateFavoriteNotice(
        TranslateMembershipLimit.title,
        trimmedMessage.ifBlank { TranslateMembershipLimit.defaultMessage },
        true
    )
    return true
}

internal fun copyFavorite(
    item: TranslateFavoriteItem,
    clipboardManager: ClipboardManager,
    toastState: AppToastHostState,
    notice: MutableState<TranslateFavoriteNotice?>
) {
    // The trimmed text is what gets copied, so blank-only results are refused with a notice
    // instead of putting empty text on the clipboard.
    val result = item.result.trim()
    if (result.isEmpty()) {
        notice.value = TranslateFavoriteNotice(AppStrings.get(R.string.shell_e7ac15ced3b1), AppStrings.get(R.string.shell_c70b498369f0))
        return
    }

    clipboardManager.setText(AnnotatedString(result))
    toastState.show(AppStrings.get(R.string.shell_515bd222b6ba))
}

// The row actions' names for playFavorite and copyFavorite, in the order those actions pass them.
internal fun play(
    audioUrlCache: SnapshotStateMap<String, String>,
    scope: CoroutineScope,
    notice: MutableState<TranslateFavoriteNotice?>,
    playingUuid: MutableState<String>,
    player: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String>,
    session: AuthSession?,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    playbackGeneration: MutableIntState,
    service: TranslateService,
    synthesizingUuid: MutableState<String>,
    item: TranslateFavoriteItem,
) = playFavorite(
    item, session, playbackSettings, isVip, playingUuid, playingAudioKey, audioUrlCache,
    playbackGeneration, synthesizingUuid, scope, service, notice, player,
)

internal fun copyResult(
    manager: ClipboardManager,
    appToast: AppToastHostState,
    notice: MutableState<TranslateFavoriteNotice?>,
    item: TranslateFavoriteItem,
) = copyFavorite(item, manager, appToast, notice)
