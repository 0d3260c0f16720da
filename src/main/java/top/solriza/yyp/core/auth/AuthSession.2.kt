/*
 * Builds display text for the signed-in user: a profile field that prefers a pending edit over the
 * approved value, and a localized label for the session's login type.
 */
package top.solriza.yyp.core.auth

import java.util.Locale

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * Both values are trimmed first, so a pending value of "  " counts as blank and the approved value
 * is returned instead.
 */
fun resolveSelfProfileDisplayField(
    approvedValue: String,
    pendingValue: String,
): String = pendingValue.trim().ifBlank { approvedValue.trim() }

/**
 * Matching ignores case, so "Google" and "google" get the same label; an unlisted type is shown as
 * its raw text, and a blank one gets a default string.
 */
val AuthSession.accountTypeLabel: String
    get() = when (loginType.lowercase(Locale.ROOT)) {
        "wechat",
        "weixinapp",
        "weixinweb",
        -> AppStrings.get(R.string.shell_ea9c5ab32782)
        "dev" -> AppStrings.get(R.string.shell_23a949a9e32f)
        "google" -> AppStrings.get(R.string.shell_4707065f0c58)
        "huawei" -> AppStrings.get(R.string.shell_c57df07ccde8)
        "apple" -> AppStrings.get(R.string.shell_4fdca3053131)
        "mp",
        "weixinminiprogram",
        -> AppStrings.get(R.string.shell_db5d530fdf07)
        else -> loginType.ifBlank { AppStrings.get(R.string.shell_922c94aae3c4) }
    }
