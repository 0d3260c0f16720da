package top.solriza.yyp.features.zicourse

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import top.solriza.yyp.core.ruby.RubyPinyinScheme

/**
 * The app-wide settings the course reads: the voice that says example words and the romanisation
 * the slides show. Both live in the shared settings file the profile page writes.
 */
class ZiCourseSettingsStore(context: Context) {
    // The application context keeps the store from holding on to an Activity.
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

    /**
     * Only "male", ignoring case and surrounding spaces, selects the male voice's folder; anything
     * else, the default "female" included, gives "neoi".
     */
    fun loadVoiceFolder(): String =
        when (preferences.getString("voice_scheme", "female").orEmpty().trim().lowercase(Locale.ROOT)) {
            "male" -> "jyutnet"
            else -> "neoi"
        }

    fun loadPinyinScheme(): RubyPinyinScheme =
        RubyPinyinScheme.fromStorageValue(
            preferences.getString(RubyPinyinScheme.STORAGE_KEY, RubyPinyinScheme.JYUTPING.storageValue).orEmpty()
        )

    private companion object {
        const val PreferencesName = "yyp_settings"
    }
}
