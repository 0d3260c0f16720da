/*
 * API failure raised when a successful response lacks the expected data.
 */
package top.solriza.yyp.core.network

class ApiInvalidResponseException(message: String) : ApiException(message)
