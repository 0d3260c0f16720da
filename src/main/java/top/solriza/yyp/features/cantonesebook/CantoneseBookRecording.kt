/*
 * Defines a file-private limit of 60,000 milliseconds, which is one minute.
 */
package top.solriza.yyp.features.cantonesebook

private const val CantoneseBookRecordingMaxDurationMilliseconds = 60_000L
