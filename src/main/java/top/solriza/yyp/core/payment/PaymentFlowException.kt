/*
 * An ApiException that carries a PaymentFlowStatus alongside its message.
 */
package top.solriza.yyp.core.payment

import top.solriza.yyp.core.network.ApiException

class PaymentFlowException(
    val status: PaymentFlowStatus,
    message: String,
) : ApiException(message)
