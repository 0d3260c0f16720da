/*
 * Turns a picked image into an encoded avatar and stores the result in Compose state. If packing
 * throws, it shows a notice instead. The loading flag is cleared whichever way it ends.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun loadPickedAvatar(
    context: Context,
    uri: Uri,
    selectedAvatarUri: MutableState<Uri?>,
    selectedAvatarBase64: MutableState<String>,
    selectedAvatarExtName: MutableState<String>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    loadingAvatar: MutableState<Boolean>
) {
    try {
        // Packing runs first, so the URI, base64 and extension states change together and only
        // after it returns. A failure keeps the previous selection.
        val avatar = packProfileAvatar(context.applicationContext, uri)
        selectedAvatarUri.value = uri
        selectedAvatarBase64.value = avatar.base64Buffer
        selectedAvatarExtName.value = avatar.extName
    } catch (exception: Exception) {
        showNotice(
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            title = AppStrings.get(R.string.shell_2ea5d207438f),
            message = exception.message ?: AppStrings.get(R.string.shell_929865914172)
        )
    } finally {
        loadingAvatar.value = false
    }
}
