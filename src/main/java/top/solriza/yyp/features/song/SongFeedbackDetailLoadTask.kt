/*
 * Wraps one feedback-detail load as a suspend callable object that forwards its stored service,
 * session, uuid and three state holders to loadSongFeedbackDetail.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

private class SongFeedbackDetailLoadTask(
    private val service: SongService,
    private val session: AuthSession,
    private val uuid: String,
    private val loading: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val detail: MutableState<SongFeedbackDetail?>,
) {
    /**
     * Each call forwards the same stored arguments again.
     */
    suspend operator fun invoke() {
        loadSongFeedbackDetail(service, session, uuid, loading, errorText, detail)
    }
}
