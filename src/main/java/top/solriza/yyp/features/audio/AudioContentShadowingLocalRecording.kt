/*
 * Links a paragraph key to a recording file and its modification time.
 */
package top.solriza.yyp.features.audio

import java.io.File

data class AudioContentShadowingLocalRecording(
    val paragraphKey: String,
    val file: File,
    val modifiedAtMilliseconds: Long,
)
