/*
 * Property reference reading uuid from a TextToJyutpingExportRecord; a receiver of any other type
 * fails the cast in get.
 */
package top.solriza.yyp.features.texttojyutping

import kotlin.jvm.internal.PropertyReference1Impl

internal object ExportRecordUuidProperty : PropertyReference1Impl(TextToJyutpingExportRecord::class.java, "uuid", "getUuid()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as TextToJyutpingExportRecord).uuid
}
