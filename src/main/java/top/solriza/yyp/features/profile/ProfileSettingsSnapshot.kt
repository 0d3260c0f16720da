/*
 * Holds the profile settings read in one pass from storage. The reading size levels are also
 * exposed as a combined value, and contentScriptMode defaults to Simplified when a caller leaves
 * it out.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.ui.AppAppearanceMode

data class ProfileSettingsSnapshot(
    val appearanceMode: AppAppearanceMode,
    val rubyDisplayStyle: RubyTokenDisplayStyle,
    val pinyinScheme: RubyPinyinScheme,
    val readingFontSizeLevel: RubyReadingFontSizeLevel,
    val pinyinTextRatioLevel: RubyPinyinTextRatioLevel,
    val voiceScheme: ProfileVoiceScheme,
    val contentScriptMode: ContentScriptMode = ContentScriptMode.Simplified
) {
    /**
     * A computed getter with no backing field builds a new RubyReadingSizeSettings on each access,
     * so it always matches the two level fields, including after copy().
     */
    val rubyReadingSizeSettings: RubyReadingSizeSettings
        get() = RubyReadingSizeSettings(
            readingFontSizeLevel,
            pinyinTextRatioLevel
        )
}
