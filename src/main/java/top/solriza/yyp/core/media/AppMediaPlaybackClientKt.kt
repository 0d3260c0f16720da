/*
 * Declares six internal string keys: for each of title, artist and subtitle, one resource key and
 * one resource-arguments key.
 */
@file:JvmName("AppMediaPlaybackClientKt")

package top.solriza.yyp.core.media

internal const val TitleResourceArgsKey = "yyp_title_resource_args"

internal const val ArtistResourceArgsKey = "yyp_artist_resource_args"

internal const val SubtitleResourceArgsKey = "yyp_subtitle_resource_args"

internal const val TitleResourceKey = "yyp_title_resource"

internal const val ArtistResourceKey = "yyp_artist_resource"

internal const val SubtitleResourceKey = "yyp_subtitle_resource"
