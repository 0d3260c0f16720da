/*
 * Wraps reportSubmission as a per-submission callback bound to the URL opener.
 */
package top.solriza.yyp.features.checkin

internal fun submissionReportHandler(
    onOpenExternalUrl: (String) -> Unit
): (CheckinUserSubmission) -> Unit = { submission -> reportSubmission(onOpenExternalUrl, submission) }
