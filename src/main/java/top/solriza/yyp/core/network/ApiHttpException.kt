/*
 * API failure that keeps the HTTP status code and replaces a blank message with a localized text
 * built from that status.
 */
package top.solriza.yyp.core.network

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

class ApiHttpException(
    val statusCode: Int,
    message: String
) : ApiException(message.ifBlank { AppStrings.get(R.string.shell_30f3c27bbfd3, statusCode) })
