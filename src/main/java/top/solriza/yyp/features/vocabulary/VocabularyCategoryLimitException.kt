/*
 * Exception that carries category-limit details and uses their userMessage as its message.
 */
package top.solriza.yyp.features.vocabulary

import top.solriza.yyp.core.network.ApiException

internal class VocabularyCategoryLimitException(
    val info: VocabularyCategoryLimitInfo
) : ApiException(info.userMessage)
