/*
 * Selects a record's uuid, usable as a key function for records.
 */
package top.solriza.yyp.features.texttojyutping

private val textToJyutpingRecordUuid: (TextToJyutpingExportRecord) -> String = { record ->
    record.uuid
}
