/*
 * Renders one translation favorite from a list as a card, chosen by its index. The class is built
 * with the list and every service and state holder the cards need. Each invoke call looks up the
 * item and passes it, with those same holders, to ProfileTranslateFavoriteCardContent wrapped in
 * ProfileCenteredContent. Every card drawn by one instance gets the same holder objects, so a
 * value one card writes is the value the others read.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.AppToastHostState
import top.solriza.yyp.features.translate.TranslateService

/**
 * Keeps no state of its own: each constructor argument is stored as given and handed to every card
 * by reference, and because items is a val, showing a different list needs a new instance.
 */
class ProfileTranslateFavoriteItemContent(
    private val items: List<TranslateFavoriteItem>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val session: AuthSession,
    private val isVipState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val translateService: TranslateService,
    private val clipboardManager: ClipboardManager,
    private val appToast: AppToastHostState,
    private val uiState: State<TranslateFavoriteUiState>,
    private val synthesizingUuidState: MutableState<String?>,
    private val playingUuidState: MutableState<String?>,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val noticeState: MutableState<TranslateFavoriteNoticeState?>,
    private val playingAudioKeyState: MutableState<String?>,
    private val playbackSettingsState: MutableState<SpeechPlaybackSettings>,
    private val playbackGenerationState: MutableIntState,
    private val pendingDeleteState: MutableState<TranslateFavoriteItem?>,
) {
    /**
     * Must be called from composable code, with an index into the list this instance was built
     * with.
     */
    @Composable
    fun invoke(lazyListItemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside 0 until items.size; for example,
        // index 3 on a three-item list.
        val item = items[index]
        ProfileCenteredContent {
            // Only item differs between calls; every other argument is the same object for every
            // index.
            ProfileTranslateFavoriteCardContent(
                item = item,
                audioPlayer = audioPlayer,
                session = session,
                isVipState = isVipState,
                coroutineScope = coroutineScope,
                translateService = translateService,
                clipboardManager = clipboardManager,
                appToast = appToast,
                uiState = uiState,
                synthesizingUuidState = synthesizingUuidState,
                playingUuidState = playingUuidState,
                audioUrlCache = audioUrlCache,
                noticeState = noticeState,
                playingAudioKeyState = playingAudioKeyState,
                playbackSettingsState = playbackSettingsState,
                playbackGenerationState = playbackGenerationState,
                pendingDeleteState = pendingDeleteState,
            )
        }
    }
}
