/*
 * Declares two file-private preference key strings for audio content settings.
 */
package top.solriza.yyp.features.audio

private const val AudioContentPreferencesKey = "audio_content_play_setting"

private const val AudioLegacySharedPreferencesKey = "video_play_setting"
