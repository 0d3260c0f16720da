/*
 * Stores the user's acceptance of the privacy agreement in private SharedPreferences, tied to an
 * agreement version. Changing CurrentAgreementVersion makes any earlier acceptance read as not
 * given until acceptCurrentVersion runs again.
 */
package top.solriza.yyp.core.privacy

import android.content.Context

internal class PrivacyConsentStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        PreferencesName,
        Context.MODE_PRIVATE,
    )

    val hasAcceptedCurrentVersion: Boolean
        get() = preferences.getString(ConsentVersionKey, null) == CurrentAgreementVersion

    fun acceptCurrentVersion() {
        // The version and the acceptance time are written in one edit, and apply commits them
        // without blocking the caller.
        preferences.edit()
            .putString(ConsentVersionKey, CurrentAgreementVersion)
            .putLong(AcceptedAtKey, System.currentTimeMillis())
            .apply()
    }

    companion object {
        private const val PreferencesName = "yyp_privacy_consent"
        private const val ConsentVersionKey = "privacy_consent_version"
        private const val AcceptedAtKey = "privacy_consent_accepted_at"

        const val CurrentAgreementVersion = "2026-07-03"
    }
}
