/*
 * API failure for connectivity problems, defaulting to the localized network message.
 */
package top.solriza.yyp.core.network

class ApiNetworkException(
    message: String = getApiDefaultNetworkErrorMessage(),
    cause: Throwable? = null
) : ApiException(message, cause)
