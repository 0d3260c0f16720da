/*
 * Caps the length of one shadowing recording at sixty seconds.
 */
package top.solriza.yyp.features.audio

internal const val AudioContentShadowingRecordingMaxDurationMilliseconds = 60_000L
