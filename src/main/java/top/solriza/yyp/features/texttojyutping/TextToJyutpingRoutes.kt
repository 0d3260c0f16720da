/*
 * Builds the result and input paths by trimming the text and passing it through Uri.encode, so
 * spaces or & cannot break the text query parameter.
 */
package top.solriza.yyp.features.texttojyutping

import android.net.Uri

fun textToJyutpingResultProductPath(text: String): String {
    return "/text-to-jyutping/result?text=${Uri.encode(text.trim())}"
}

fun textToJyutpingInputProductPath(text: String): String {
    return "/text-to-jyutping?text=${Uri.encode(text.trim())}"
}
