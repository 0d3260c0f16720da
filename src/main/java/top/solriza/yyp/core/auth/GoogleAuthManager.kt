/*
 * Reports Google sign-in as unavailable: isAvailable is always false, requesting a credential
 * always throws ApiException with a localized message, and clearing state does nothing.
 */
package top.solriza.yyp.core.auth

import android.app.Activity
import android.content.Context
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException

object GoogleAuthManager {

    val isAvailable: Boolean
        get() = false

    suspend fun requestCredential(
        activity: Activity,
        serverClientId: String,
    ): GoogleLoginCredential {
        throw ApiException(AppStrings.get(R.string.shell_73f4c8a3414d))
    }

    suspend fun clearCredentialState(context: Context) {
        // Google 登录不可用，无需清理状态。
    }
}
