/*
 * Wraps one playlist item, together with the screen's shared state, service and session, into a
 * no-argument Boolean callback. Calling it hands everything to moveItemForAccessibility with the
 * item's uuid and a step of 1, and returns that function's result unchanged.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class MoveItemDownForAccessibility(
    private val item: ListeningPlaylistItem,
    private val hapticFeedback: HapticFeedback,
    private val detailState: MutableState<ListeningPlaylistDetail?>,
    private val reorderingState: MutableState<Boolean>,
    private val reorderingInProgressState: MutableState<Boolean>,
    private val draggingItemUuidState: MutableState<String?>,
    private val playback: ListeningPlaybackController,
    private val scope: CoroutineScope,
    private val errorMessageState: MutableState<String>,
    private val service: ListeningService,
    private val session: AuthSession,
    private val playlistUuid: String,
) : () -> Boolean {
    /**
     * The step of 1 is the only difference from MoveItemUpForAccessibility, which passes -1. The
     * uuid is read when the callback runs, not when it is built.
     */
    override fun invoke(): Boolean =
        moveItemForAccessibility(
            hapticFeedback,
            detailState,
            reorderingState,
            reorderingInProgressState,
            draggingItemUuidState,
            playback,
            scope,
            errorMessageState,
            service,
            session,
            playlistUuid,
            item.uuid,
            1,
        )
}
