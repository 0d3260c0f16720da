/*
 * Reads and writes check-in settings in the private "yyp_settings" SharedPreferences. Detail and
 * history settings are assembled from individual keys with defaults, parsed through each type's
 * fromStorageValue, and normalized or clamped on load. Saves use apply(), so they are written
 * asynchronously. Ruby style, pinyin scheme, reading font size and pinyin ratio are only read
 * here, and the voice setting is mapped to a folder name.
 */
package top.solriza.yyp.features.checkin

import android.content.Context
import java.time.YearMonth
import java.util.Locale
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

internal class CheckinSettingsStore(context: Context) {
    /**
     * Holds the application context rather than the caller's context.
     */
    private val appContext = context.applicationContext
    private val settingsPreferences =
        appContext.getSharedPreferences("yyp_settings", Context.MODE_PRIVATE)

    /**
     * Each enum is read as its storage string, falling back to the default's storage value, and
     * orEmpty turns a stored null into "". The whole object then goes through normalized, the same
     * step saving applies.
     */
    fun loadDetailSettings(): CheckinDetailSettings =
        CheckinDetailSettings(
            textDisplayMode = CheckinTextDisplayMode.fromStorageValue(
                settingsPreferences.getString(
                    DetailTextDisplayModeKey,
                    CheckinTextDisplayMode.Annotated.storageValue,
                ).orEmpty(),
            ),
            sentenceRepeatCount = settingsPreferences.getInt(DetailSentenceRepeatCountKey, 1),
            singleWordRepeatCount = settingsPreferences.getInt(DetailSingleWordRepeatCountKey, 1),
            wordPlaybackIntervalMillis = settingsPreferences.getInt(DetailWordPlaybackIntervalMillisKey, 200),
            readingFontSizeLevel = RubyReadingFontSizeLevel.fromStorageValue(
                loadGlobalInt("ruby_reading_font_size_level", RubyReadingFontSizeLevel.STANDARD.storageValue),
            ),
            pinyinRatioLevel = RubyPinyinTextRatioLevel.fromStorageValue(
                loadGlobalInt("ruby_pinyin_text_ratio_level", RubyPinyinTextRatioLevel.STANDARD.storageValue),
            ),
        ).normalized

    /**
     * Writes only the four detail keys; the font size and pinyin ratio levels come from global
     * keys and are not written here.
     */
    fun saveDetailSettings(settings: CheckinDetailSettings) {
        // Normalizing first means the stored values match what a later load returns.
        val normalized = settings.normalized
        settingsPreferences.edit()
            .putString(DetailTextDisplayModeKey, normalized.textDisplayMode.storageValue)
            .putInt(DetailSentenceRepeatCountKey, normalized.sentenceRepeatCount)
            .putInt(DetailSingleWordRepeatCountKey, normalized.singleWordRepeatCount)
            .putInt(DetailWordPlaybackIntervalMillisKey, normalized.wordPlaybackIntervalMillis)
            .apply()
    }

    /**
     * A caller can pass now to fix the reference month. The year is clamped to 2020 through
     * now.year + 1 and the month to 1 through 12. For example, if now is in year Y, a stored 2019
     * becomes 2020, Y + 5 becomes Y + 1, and a month of 0 becomes 1.
     */
    internal fun loadHistorySettings(now: YearMonth = YearMonth.now()): CheckinHistorySettings =
        CheckinHistorySettings(
            displayMode = CheckinHistoryDisplayMode.fromStorageValue(
                settingsPreferences.getString(
                    HistoryDisplayModeKey,
                    CheckinHistoryDisplayMode.List.storageValue,
                ).orEmpty(),
            ),
            filter = CheckinHistoryFilter.fromStorageValue(
                settingsPreferences.getString(
                    HistoryFilterKey,
                    CheckinHistoryFilter.All.storageValue,
                ).orEmpty(),
            ),
            sort = CheckinHistorySort.fromStorageValue(
                settingsPreferences.getString(
                    HistorySortKey,
                    CheckinHistorySort.Newest.storageValue,
                ).orEmpty(),
            ),
            calendarYear = normalizeHistoryYear(
                settingsPreferences.getInt(HistoryCalendarYearKey, now.year),
                now = now,
            ),
            calendarMonth = settingsPreferences.getInt(HistoryCalendarMonthKey, now.monthValue)
                .coerceIn(1, 12),
        )

    /**
     * Each history save writes one key on its own edit, leaving the other history values
     * unchanged.
     */
    internal fun saveHistoryDisplayMode(value: CheckinHistoryDisplayMode) {
        settingsPreferences.edit().putString(HistoryDisplayModeKey, value.storageValue).apply()
    }

    internal fun saveHistoryFilter(value: CheckinHistoryFilter) {
        settingsPreferences.edit().putString(HistoryFilterKey, value.storageValue).apply()
    }

    internal fun saveHistorySort(value: CheckinHistorySort) {
        settingsPreferences.edit().putString(HistorySortKey, value.storageValue).apply()
    }

    /**
     * Clamped by the same rules as loading, but always against the current month rather than an
     * injected one.
     */
    internal fun saveHistoryCalendarMonth(year: Int, month: Int) {
        val now = YearMonth.now()
        settingsPreferences.edit()
            .putInt(HistoryCalendarYearKey, normalizeHistoryYear(year, now))
            .putInt(HistoryCalendarMonthKey, month.coerceIn(1, 12))
            .apply()
    }

    fun loadRubyDisplayStyle(): RubyTokenDisplayStyle =
        RubyTokenDisplayStyle.fromStorageValue(
            settingsPreferences.getString(
                "ruby_display_style",
                RubyTokenDisplayStyle.ANNOTATED.storageValue,
            ).orEmpty(),
        )

    fun loadPinyinScheme(): RubyPinyinScheme =
        RubyPinyinScheme.fromStorageValue(
            settingsPreferences.getString(
                "pinyin_scheme",
                RubyPinyinScheme.JYUTPING.storageValue,
            ).orEmpty(),
        )

    /**
     * The value is trimmed and lowercased, so " Male " maps to "jyutnet". Any other value,
     * including a missing key, maps to "neoi".
     */
    fun loadVoiceFolder(): String =
        when (
            settingsPreferences.getString(VoiceSchemeKey, "female")
                .orEmpty()
                .trim()
                .lowercase(Locale.ROOT)
        ) {
            "male" -> "jyutnet"
            else -> "neoi"
        }

    /**
     * Global keys live in the same preferences file as the check-in keys.
     */
    private fun loadGlobalInt(key: String, defaultValue: Int): Int =
        settingsPreferences.getInt(key, defaultValue)

    /**
     * The upper bound moves forward as the current year changes.
     */
    private fun normalizeHistoryYear(value: Int, now: YearMonth): Int =
        value.coerceIn(2020, now.year + 1)

    /**
     * These strings are the persisted key names; renaming one leaves existing saved values unread.
     */
    private companion object {
        const val HistoryCalendarYearKey = "checkin.history.calendar_year"
        const val HistoryCalendarMonthKey = "checkin.history.calendar_month"
        const val HistoryDisplayModeKey = "checkin.history.display_mode"
        const val HistoryFilterKey = "checkin.history.filter"
        const val HistorySortKey = "checkin.history.sort"
        const val DetailTextDisplayModeKey = "checkin.detail.text_display_mode"
        const val DetailSentenceRepeatCountKey = "checkin.detail.sentence_repeat_count"
        const val DetailSingleWordRepeatCountKey = "checkin.detail.single_word_repeat_count"
        const val DetailWordPlaybackIntervalMillisKey = "checkin.detail.word_playback_interval_millis"
        const val VoiceSchemeKey = "voice_scheme"
    }
}
