/*
 * Declares a single top-level Long constant for the continuous playback interval.
 */
package top.solriza.yyp.features.learningbasics

const val BeginnerContinuousPlaybackIntervalMillis = 120L
