/*
 * Defines four playback choices, declared in the order None, Word, Line, All.
 */
package top.solriza.yyp.features.song

enum class SongPlaybackMode { None, Word, Line, All }
