/*
 * Passes the trimmed name and description to onSave. Any throwable is turned into a user-visible
 * message in saveError.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal suspend fun savePlaylistEdits(
    onSave: suspend (String, String) -> Unit,
    editedName: MutableState<String>,
    editedDescription: MutableState<String>,
    saveError: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    runCatching { onSave(editedName.value.trim(), editedDescription.value.trim()) }
        .onFailure { throwable ->
            saveError.value = throwable.apiUserVisibleErrorMessage(
                AppStrings.get(R.string.media_7377162418fc),
            )
        }
    // This line runs whether onSave succeeds or throws, so saving is cleared either way. On
    // success, saveError is left as it was.
    saving.value = false
}
