/*
 * Base exception for API failures, carrying a message and an optional cause.
 */
package top.solriza.yyp.core.network

open class ApiException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
