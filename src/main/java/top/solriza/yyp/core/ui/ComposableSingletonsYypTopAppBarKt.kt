/*
 * Holds two empty composable lambdas as shared instances: one plain and one with a RowScope
 * receiver.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsYypTopAppBarKt {

    // 空的标题占位内容
    val lambda_442979545: @Composable () -> Unit = {}

    // 空的操作区占位内容
    val lambda_1316516421: @Composable RowScope.() -> Unit = {}
}
