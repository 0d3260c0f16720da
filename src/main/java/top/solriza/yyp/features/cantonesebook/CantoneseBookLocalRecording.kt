/*
 * Ties a paragraph index to a local file and that file's modification time in milliseconds.
 */
package top.solriza.yyp.features.cantonesebook

import java.io.File

data class CantoneseBookLocalRecording(
    val paragraphIndex: Int,
    val file: File,
    val modifiedAtMilliseconds: Long,
)
