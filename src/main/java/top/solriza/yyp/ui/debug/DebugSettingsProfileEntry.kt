/*
 * A composable that accepts an open-debug-settings callback but renders nothing and never invokes
 * it.
 */
package top.solriza.yyp.ui.debug

import androidx.compose.runtime.Composable

@Composable
fun DebugSettingsProfileEntry(onOpenDebugSettings: () -> Unit) = Unit
