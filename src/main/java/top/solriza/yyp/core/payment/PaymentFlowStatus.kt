/*
 * Lists the two payment flow states that a PaymentFlowException can report.
 */
package top.solriza.yyp.core.payment

enum class PaymentFlowStatus {
    Cancelled,
    Pending,
}
