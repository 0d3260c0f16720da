package top.solriza.yyp.features.profile

import android.net.Uri
import androidx.compose.runtime.MutableState

// Helpers that write values into the state holders of the user settings and account
// deletion screens, and a helper that rethrows a throwable.

private fun setUserSettingText3(state: MutableState<String>, value: String) {
    // Assigning value makes Compose recompose whatever reads this state.
    state.value = value
}

/**
 * Null is accepted and clears the stored Uri.
 */
private fun setUserSettingUri6(state: MutableState<Uri?>, value: Uri?) {
    state.value = value
}

private fun setUserSettingText9(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setUserSettingText12(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setUserSettingText21(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setUserSettingText24(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountDeleteText4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountDeleteText7(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountDeleteText13(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Returning Nothing lets a call stand where any type is expected, and code after it is
 * unreachable. The same throwable is thrown, so its original stack trace is kept.
 */
private fun Throwable.rethrow(): Nothing {
    throw this
}
